/*
 * Decides whether a tool is shown for a search by matching each query word as a substring of one
 * lower-cased string built from the tool's texts.
 */
package v9;

import java.util.Locale;

/**
 * Matches a tool search query against a tool's title, description and space-separated aliases:
 * every word of the query must occur (ignoring case) in one of them; a blank query matches all.
 */
public final class SearchMatcher {
    private SearchMatcher() {
    }

    public static boolean matches(String title, String description, String aliases, String query) {
        if (query == null || query.trim().isEmpty()) {
            return true;
        }
        // Null parts become empty, and the joining spaces keep the words of neighbouring parts
        // apart; a query word can never span two parts, because it contains no whitespace.
        String text = ((title == null ? "" : title) + " " + (description == null ? "" : description) + " "
                + (aliases == null ? "" : aliases)).toLowerCase(Locale.ROOT);
        // Example: query " Gif  Speed" splits into gif and speed, and both must be substrings, so
        // "spe" would also match speed. Locale.ROOT keeps case folding independent of the device
        // language.
        for (String word : query.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }
}
