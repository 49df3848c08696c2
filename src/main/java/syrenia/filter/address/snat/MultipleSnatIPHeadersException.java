package syrenia.filter.address.snat;

/**
 * Multiple SNATIP headers found in request.
 */
public class MultipleSnatIPHeadersException extends SnatIPTranslationException {

    private static final long serialVersionUID = 1L;

    public MultipleSnatIPHeadersException() {
        super("Multiple SNATIP headers");
    }
}
