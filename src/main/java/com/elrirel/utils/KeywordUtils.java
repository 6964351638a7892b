package com.elrirel.utils;

import android.content.Context;
import android.icu.text.Transliterator;

/**
 * Other spellings of a search keyword, kept so that searches typed either way find it: its
 * translation and its pinyin (Latin letters for Chinese characters).
 */
public final class KeywordUtils {
    private static Transliterator hanToLatin;

    private KeywordUtils() {
    }

    /**
     * The keyword's translation. No translation table ships with the app, so the keyword comes back
     * as it is, which tells the caller to try pinyin.
     */
    public static String getTranslation(String keyword, Context context) {
        return keyword;
    }

    /** Pinyin of the Chinese characters in the keyword, without tone marks; other text is kept. */
    public static synchronized String getPinyin(String keyword, Context context) {
        if (keyword == null) {
            return null;
        }
        if (hanToLatin == null) {
            hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return hanToLatin.transliterate(keyword).replace(" ", "");
    }

    /** A word to put before the keyword when matching; none is known, so this is empty. */
    public static String getPrefixKeyword(String keyword) {
        return "";
    }

    /** A word to put after the keyword when matching; none is known, so this is empty. */
    public static String getSuffixKeyword(String keyword) {
        return "";
    }
}
