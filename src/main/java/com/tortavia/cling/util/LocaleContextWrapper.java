package com.tortavia.cling.util;

/**
 * LocaleWrapper under the name one screen uses.
 */
public final class LocaleContextWrapper extends LocaleWrapper {

    private LocaleContextWrapper() {}
}
