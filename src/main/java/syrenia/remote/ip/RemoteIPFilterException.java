package syrenia.remote.ip;

/**
 * Base class for exceptions encountered in the translation process
 * 
 */
public class RemoteIPFilterException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemoteIPFilterException(String msg) {
        super(msg);
    }

    public RemoteIPFilterException(String msg, Throwable t) {
        super(msg, t);
    }

    /**
     * The message becomes the cause's toString(), or null when the cause is null.
     */
    public RemoteIPFilterException(Throwable t) {
        super(t);
    }
}
