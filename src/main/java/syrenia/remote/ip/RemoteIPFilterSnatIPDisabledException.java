/*
 * Defines the exception for SNATIP processing that was disabled, always with ERR_SNATIP_DISABLED
 * as its message.
 */
package syrenia.remote.ip;

/**
 * SNATIP disabled
 */
public class RemoteIPFilterSnatIPDisabledException extends RemoteIPFilterException {

    private static final long serialVersionUID = 1L;

    public RemoteIPFilterSnatIPDisabledException() {
        super(RemoteIPFilter.ERR_SNATIP_DISABLED);
    }

    /**
     * Used by processSnatIP to keep the snat exception as cause.
     */
    RemoteIPFilterSnatIPDisabledException(Throwable cause) {
        super(RemoteIPFilter.ERR_SNATIP_DISABLED, cause);
    }
}
