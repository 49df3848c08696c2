/*
 * Defines the exception for an invalid SNATIP value, always with ERR_SNATIP_INVALID as its
 * message.
 */
package syrenia.remote.ip;

/**
 * An invalid SNATIP extracted from the message.
 */
public class RemoteIPFilterSnatIPInvalidException extends RemoteIPFilterException {
    private static final long serialVersionUID = 1L;

    public RemoteIPFilterSnatIPInvalidException() {
        super(RemoteIPFilter.ERR_SNATIP_INVALID);
    }

    /**
     * Public, unlike the cause constructors of the sibling classes; processSnatIP uses it for two
     * snat exception types.
     */
    public RemoteIPFilterSnatIPInvalidException(Throwable cause) {
        super(RemoteIPFilter.ERR_SNATIP_INVALID, cause);
    }

}
