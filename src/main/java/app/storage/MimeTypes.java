/*
 * Passes the file path straight to FileUtils.readFileUtf8 and returns its text.
 */
package app.storage;

import com.elrirel.utils.FileUtils;

/**
 * Reads a config file given by its path as UTF-8 text; null when it is missing or unreadable.
 */
final class MimeTypes {
    private MimeTypes() {
    }

    static String readFile(String fileName) {
        return FileUtils.readFileUtf8(fileName);
    }
}
