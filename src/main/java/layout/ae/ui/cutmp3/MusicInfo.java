/*
 * Reads the name and length from the wrapped File on each call; length gives 0 for a missing file.
 */
package layout.ae.ui.cutmp3;

import java.io.File;

/** A music file of the device that can be picked: its name and size. */
public class MusicInfo {
    private final File file;

    public MusicInfo(File file) {
        this.file = file;
    }

    public String getFilename() {
        return file.getName();
    }

    public long getFileSize() {
        return file.length();
    }
}
