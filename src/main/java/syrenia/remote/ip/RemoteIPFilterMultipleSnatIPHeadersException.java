/*
 * Defines the exception for a request carrying more than one SNATIP header, always with
 * ERR_MULTIPLE_SNATIP_HEADERS as its message.
 */
package syrenia.remote.ip;

/**
 * Multiple SNATIP headers found in request.
 */
public class RemoteIPFilterMultipleSnatIPHeadersException extends RemoteIPFilterException {

    private static final long serialVersionUID = 1L;

    public RemoteIPFilterMultipleSnatIPHeadersException() {
        super(RemoteIPFilter.ERR_MULTIPLE_SNATIP_HEADERS);
    }

    /**
     * Used by processSnatIP to keep the snat exception as cause.
     */
    RemoteIPFilterMultipleSnatIPHeadersException(Throwable cause) {
        super(RemoteIPFilter.ERR_MULTIPLE_SNATIP_HEADERS, cause);
    }
}
