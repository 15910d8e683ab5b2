/*
 * Holds the shared Brazilian Portuguese locale used for number formatting and case conversion.
 */
package br.com.ralronex.core.utils;

import java.util.Locale;

public final class LocaleUtils {

    public static final Locale PT_BR = new Locale("pt", "BR");

    private LocaleUtils() {
    }
}
