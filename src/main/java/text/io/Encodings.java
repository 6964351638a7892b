/*
 * Package-private holder of the charset used for line reading.
 */
package text.io;

import java.nio.charset.Charset;

/**
 * The charset that LineReader reads lines in.
 */
final class Encodings {
    /** US-ASCII: one byte a character, so a byte scan for '\r' and '\n' splits lines correctly. */
    static final Charset SUPPORTED_CHARSET = Charset.forName("US-ASCII");

    /**
     * Private constructor: the class only holds a constant and is never created.
     */
    private Encodings() {
    }
}
