package syrenia.filter.address.snat;

import syrenia.filter.address.RemoteIPTranslatorException;

/**
 * Base class for failures of SNATIP processing.
 */
public class SnatIPTranslationException extends RemoteIPTranslatorException {

    private static final long serialVersionUID = 1L;

    public SnatIPTranslationException(String msg) {
        super(msg);
    }
}
