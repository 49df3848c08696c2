package syrenia.filter.address;

/**
 * The remote address of a request could not be worked out.
 */
public class RemoteIPTranslatorException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemoteIPTranslatorException(String msg) {
        super(msg);
    }

    public RemoteIPTranslatorException(Throwable t) {
        super(t);
    }
}
