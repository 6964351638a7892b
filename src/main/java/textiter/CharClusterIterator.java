/*
 * Steps through a string by grapheme cluster, using the default locale's character BreakIterator,
 * and returns each cluster as a char array; a null text is treated as empty.
 */
package textiter;

import java.text.BreakIterator;

/**
 * Walks a text one user-perceived character (grapheme cluster) at a time, so that a surrogate
 * pair, an emoji sequence or a letter with combining marks comes out whole.
 */
public class CharClusterIterator {
    private final String text;
    private final BreakIterator breaks;
    private int index;

    public CharClusterIterator(String text) {
        this.text = text == null ? "" : text;
        this.breaks = BreakIterator.getCharacterInstance();
        this.breaks.setText(this.text);
        // first() returns 0, so iteration starts at the beginning of the text.
        this.index = this.breaks.first();
    }

    public boolean hasNext() {
        return index < text.length();
    }

    /** The next cluster's chars; afterwards getIndex() is the offset just past it. */
    public char[] next() {
        int end = breaks.following(index);
        // DONE is treated as the end of the text, so the final cluster still runs to the last
        // char.
        if (end == BreakIterator.DONE) {
            end = text.length();
        }
        char[] cluster = text.substring(index, end).toCharArray();
        index = end;
        return cluster;
    }

    /** The offset in the text where the next cluster starts. */
    public int getIndex() {
        return index;
    }
}
