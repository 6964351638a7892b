/*
 * Reflows text, after turning CRLF into LF, either by merging wrapped lines or by putting each
 * character on its own line.
 */
package app.maker;

public final class TextLineJoiner {
    public static String joinLines(String text, boolean charBreak) {
        String body = text.replace("\r\n", "\n");
        if (!charBreak) {
            // The -1 limit keeps trailing empty pieces, so blank lines at the end survive;
            // "ab\ncd\n\nef" becomes "abcd\nef".
            String[] paragraphs = body.split("\n\n", -1);
            for (int i = 0; i < paragraphs.length; i++) {
                paragraphs[i] = paragraphs[i].replace("\n", "");
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < paragraphs.length; i++) {
                if (i > 0) sb.append('\n');
                sb.append(paragraphs[i]);
            }
            return sb.toString();
        }

        StringBuilder sb = new StringBuilder();
        // Each code point goes on its own line and original lines are separated by a blank line,
        // so "ab\nc" becomes "a\nb\n\nc"; stepping by charCount keeps surrogate pairs together.
        String[] paragraphs = body.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) sb.append("\n\n");
            for (int i = 0; i < paragraphs[p].length(); ) {
                int cp = paragraphs[p].codePointAt(i);
                if (i > 0) sb.append('\n');
                sb.appendCodePoint(cp);
                i += Character.charCount(cp);
            }
        }
        return sb.toString();
    }
}
