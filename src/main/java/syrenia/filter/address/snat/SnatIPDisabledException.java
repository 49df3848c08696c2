package syrenia.filter.address.snat;

/**
 * A SNATIP header came while SNATIP is disabled.
 */
public class SnatIPDisabledException extends SnatIPTranslationException {

    private static final long serialVersionUID = 1L;

    public SnatIPDisabledException() {
        super("SNATIP header while SNATIP disabled");
    }
}
