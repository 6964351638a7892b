/*
 * Steps through a string by code point, moving the index forward by one or two chars; a null text
 * is treated as empty.
 */
package text;

/**
 * Walks a text one code point at a time, so that a surrogate pair is never split: hasNext() tells
 * whether one is left, currentIndex() where it starts, and codePoint() returns it and moves past it.
 */
public class CharClusterIterator {
    private final String text;
    private int index;

    public CharClusterIterator(String text) {
        this.text = text == null ? "" : text;
    }

    public boolean hasNext() {
        return index < text.length();
    }

    /** The char index where the next code point starts. */
    public int currentIndex() {
        return index;
    }

    /** The next code point; the iterator moves past it. */
    public int codePoint() {
        // Call only while hasNext is true; a lone surrogate comes back as itself and moves the
        // index forward by one char.
        int cp = text.codePointAt(index);
        index += Character.charCount(cp);
        return cp;
    }
}
