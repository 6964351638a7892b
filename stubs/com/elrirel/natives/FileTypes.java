package com.elrirel.natives;

/**
 * Part of the stand-in for the app's missing native library (see NativeMethods): the file-type check
 * that com.elrirel.utils.FileTypeUtils calls, done for real in Java from a file's first bytes.
 */
final class FileTypes {

    private FileTypes() {
    }

    /** The codes of FileTypeUtils.fileTypeNames: 0 jpg, 1 png, 2 gif, 3 tiff, 4 bmp, 5 webp, 6 ico, 7 invalid. */
    static int of(byte[] d) {
        if (d == null || d.length < 4) {
            return 7;
        }
        if ((d[0] & 0xFF) == 0xFF && (d[1] & 0xFF) == 0xD8 && (d[2] & 0xFF) == 0xFF) return 0;
        if ((d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return 1;
        if (d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') return 2;
        if ((d[0] == 'I' && d[1] == 'I' && d[2] == 42 && d[3] == 0) || (d[0] == 'M' && d[1] == 'M' && d[2] == 0 && d[3] == 42)) return 3;
        if (d[0] == 'B' && d[1] == 'M') return 4;
        if (d.length >= 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F'
                && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return 5;
        if (d[0] == 0 && d[1] == 0 && d[2] == 1 && d[3] == 0) return 6;
        return 7;
    }
}
