package app.storage;

import app.text.StringUtil;

import java.io.File;

public final class ConfigFiles {
    /**
     * Reads a config file, falling back to the copy under ".SystemConfig" when the first read is empty.
     * @param fileName The name of the file to read.
     * @return The content of the file as a string.
     */
    public static String readConfig(final String fileName) {
        // Starts as empty, so a throwing first read falls through to the fallback path instead of
        // returning null.
        String linkedStr = "";
        try {
            linkedStr = MimeTypes.readFile(fileName);
        }catch (Throwable t) {}
        if (StringUtil.isEmpty(linkedStr)) {
            // The fallback name is ".SystemConfig" plus the platform separator plus fileName, e.g.
            // ".SystemConfig/a.json" on Android.
            linkedStr = ActivityHooks.readFallback(".SystemConfig" + File.separator + fileName);
        }
        return linkedStr;
    }
}
