/*
 * Stand-in for the Helpshift support SDK (com.helpshift, not served; a host service):
 * folds text for search: accented letters become their plain letters.
 */
package com.helpshift.support.util;

import java.text.Normalizer;
import java.util.regex.Pattern;

public final class TextNormalizer {

    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    private TextNormalizer() {
    }

    public static String normalize(String text) {
        return COMBINING_MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("");
    }
}
