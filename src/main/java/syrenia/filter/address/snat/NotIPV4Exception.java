package syrenia.filter.address.snat;

/**
 * The SNATIP address is not IPV4.
 */
public class NotIPV4Exception extends SnatIPTranslationException {

    private static final long serialVersionUID = 1L;

    public NotIPV4Exception() {
        super("SNATIP address not IPV4");
    }
}
