package syrenia.filter.address.snat;

/**
 * The SNATIP header holds no IP address.
 */
public class SnatIPInvalidException extends SnatIPTranslationException {

    private static final long serialVersionUID = 1L;

    public SnatIPInvalidException() {
        super("SNATIP not an IP address");
    }
}
