/*
 * Classifies files as image, audio or video in two ways: by matching the file-name extension
 * against fixed lists, or by reading the first 16 bytes and passing them to a native detector that
 * returns a type code. The static block maps codes 0 to 7 to names, with 7 meaning invalid, and
 * fills the audio lists. Byte checks on a path run readFileBytes, then
 * NativeMethods.getFileTypeByFirst16Bytes, then return the code or its name. Byte checks on a
 * stream read from the caller's stream and leave it open.
 */
package com.elrirel.utils;

import android.text.TextUtils;

import com.elrirel.natives.NativeMethods;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FileTypeUtils {
    // native file type code -> type name
    public static final HashMap<Integer, String> fileTypeNames = new HashMap<>();
    public static ArrayList<String> audioExtensions = new ArrayList<>();
    /**
     * A subset of audioExtensions; isAudioExtension consults only the full list.
     */
    public static ArrayList<String> commonAudioExtensions = new ArrayList<>();
    static {
        fileTypeNames.put(0, "jpg");
        fileTypeNames.put(1, "png");
        fileTypeNames.put(2, "gif");
        fileTypeNames.put(3, "tiff");
        fileTypeNames.put(4, "bmp");
        fileTypeNames.put(5, "webp");
        fileTypeNames.put(6, "ico");
        fileTypeNames.put(7, "invalid");
        audioExtensions.add("mp3");
        audioExtensions.add("aac");
        audioExtensions.add("amr");
        audioExtensions.add("ac3");
        audioExtensions.add("flac");
        audioExtensions.add("m4a");
        audioExtensions.add("m4r");
        audioExtensions.add("wav");
        audioExtensions.add("wma");
        audioExtensions.add("ogg");
        audioExtensions.add("ape");
        audioExtensions.add("mmf");
        audioExtensions.add("dts");
        commonAudioExtensions.add("mp3");
        commonAudioExtensions.add("aac");
        commonAudioExtensions.add("flac");
        commonAudioExtensions.add("m4a");
        commonAudioExtensions.add("m4r");
        commonAudioExtensions.add("ogg");
    }
    /**
     * Returns an array of exactly readLength bytes; if the file is shorter, the tail stays zero.
     * Returns null when readLength < 1 or when opening or reading throws.
     */
    public static byte[] readFileBytes(String filePath, int readLength) {
        if (readLength < 1) {
            return null;
        } 
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            byte[] data = new byte[readLength];
            fis.read(data, 0, readLength);
            return data;
        } catch (Exception e) {
            return null;
        } finally {
            // Closing in finally releases the stream on both paths, and a close error is swallowed
            // so it can't replace the result.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
    }
    /**
     * Consumes up to 16 bytes from the stream's current position without resetting it, so a caller
     * that reuses the stream must rewind it first.
     */
    public static String detectTypeFromStream(InputStream inputStream) {
        byte[] data = readFirst16Bytes(inputStream);
        if (data != null) {
            return detectTypeFromBytes(data);
        }
        // Gives the same name as native code 7, so callers treat a read failure like an
        // unrecognised file.
        return "invalid";
    }
    public static String detectTypeFromPath(String filePath) {
        byte[] data = readFileBytes(filePath, 16);
        if (data == null) {
            return "invalid";
        }
        return detectTypeFromBytes(data);
    }
    /**
     * Example: native code 2 gives "gif" and code 5 gives "webp".
     */
    public static String detectTypeFromBytes(byte[] data) {
        int code = NativeMethods.getFileTypeByFirst16Bytes(data);
        return fileTypeNames.get(code);
    }
    /**
     * Returns the raw native code instead of a name; callers compare it with the keys of
     * fileTypeNames, for example 0 for jpg.
     */
    public static int getFileTypeCode(String path) {
        byte[] data = readFileBytes(path, 16);
        return NativeMethods.getFileTypeByFirst16Bytes(data);
    }
    public static byte[] readFirst16Bytes(InputStream inputStream) {
        try {
            byte[] data = new byte[16];
            // The buffer is always 16 bytes; a shorter stream leaves trailing zeros for the native
            // detector.
            inputStream.read(data, 0, 16);
            return data;
        } catch (Exception e) {
            LogUtil.errorWithThrowable("FileType", e);
            // Null only when read throws, and the error is logged under the FileType tag first.
            return null;
        }
    }
    /**
     * A case-insensitive linear match against the dot-less entries of audioExtensions: "MP3"
     * becomes "mp3" and matches; null gives false.
     */
    public static boolean isAudioExtension(String extension) {
        if (extension == null) {
            return false;
        }
        extension = extension.toLowerCase();
        for (String ext : audioExtensions) {
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }
    public static boolean isGifOrWebpStream(InputStream inputStream) {
        String type = detectTypeFromStream(inputStream);
        // True only for native codes 2 and 5, through their names.
        return TextUtils.equals(type, "gif") || TextUtils.equals(type, "webp");
    }
    public static boolean isImageFile(String path) {
        String extension = FileUtils.getExtension(path);
        // When no extension is found, the whole path is matched instead, so a bare "PNG" counts as
        // an image.
        if (TextUtils.isEmpty(extension)) {
            // assume the path is pure extension.
            extension = path;
        }
        // The content-based check is reached only when path itself is null or empty.
        if (extension == null || extension.length() < 1) {
            int typeCode = getFileTypeCode(path);
            boolean valid = typeCode != 7;
            return valid;
        }
        extension = extension.toLowerCase();
        // Decided by name alone; the file content is not read.
        return extension.equals("gif")
            || extension.equals("jpg")
            || extension.equals("jpeg")
            || extension.equals("bmp")
            || extension.equals("png")
            || extension.equals("webp");
    }
    public static boolean isImageExtension(String extension) {
        if (extension == null || extension.length() < 1) {
            return false;
        }
        extension = extension.toLowerCase();
        // Also accepts "jpeg", which no native code name uses.
        return extension.equals("gif")
                || extension.equals("jpg")
                || extension.equals("jpeg")
                || extension.equals("bmp")
                || extension.equals("png")
                || extension.equals("webp");
    }
    /**
     * Unlike isImageFile, there is no fallback to the whole path: a path with no extension gives
     * false.
     */
    public static boolean isImagePath(String path) {
        String extension = FileUtils.getExtension(path);
        return isImageExtension(extension);
    }
    public static boolean isJpgPath(String path) {
        // Reads the file's first bytes, so the result depends on content rather than on the file
        // name.
        int typeCode = getFileTypeCode(path);
        return typeCode == 0;
    }
    public static boolean isGifPath(String path) {
        return getFileTypeCode(path) == 2;
    }
    /**
     * Takes a path and extracts its extension; a path with no extension gives false and does not
     * fall back to the whole path.
     */
    public static boolean isVideoExtension(String path) {
        String extension = FileUtils.getExtension(path);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        // As in isVideoPath, the extension is lower-cased here, so "MP4" is accepted.
        extension = extension.toLowerCase();
        return extension.equals("avi")
                || extension.equals("rmvb")
                || extension.equals("wmv")
                || extension.equals("mkv")
                || extension.equals("mp4")
                || extension.equals("3gp")
                || extension.equals("vob")
                || extension.equals("webm")
                || extension.equals("flv")
                || extension.equals("mov")
                || extension.equals("mpg");
    }
    public static boolean isVideoPath(String path) {
        String extension = FileUtils.getExtension(path);
        // A path with no extension falls back to the whole path, so a bare "mp4" matches.
        if (extension == null || extension.length() < 1) {
            extension = path;
        }
        extension = extension.toLowerCase();
        return extension.equals("avi")
                || extension.equals("rmvb")
                || extension.equals("wmv")
                || extension.equals("mkv")
                || extension.equals("mp4")
                || extension.equals("3gp")
                || extension.equals("vob")
                || extension.equals("webm")
                || extension.equals("flv")
                || extension.equals("mov")
                || extension.equals("mpg")
                || extension.equals("rm")
                || extension.equals("mpg")
                || extension.equals("mov");
    }
    /**
     * Same video list and fallback as isVideoPath, then defers to isAudioExtension: for example,
     * extension "FLAC" becomes "flac", matches no video entry, and is found in audioExtensions.
     */
    public static boolean isVideoOrAudioPath(String path) {
        String extension = FileUtils.getExtension(path);
        if (extension == null || extension.length() < 1) {
            extension = path;
        }
        extension = extension.toLowerCase();
        return extension.equals("avi")
                || extension.equals("rmvb")
                || extension.equals("wmv")
                || extension.equals("mkv")
                || extension.equals("mp4")
                || extension.equals("3gp")
                || extension.equals("vob")
                || extension.equals("webm")
                || extension.equals("flv")
                || extension.equals("mov")
                || extension.equals("mpg")
                || extension.equals("rm")
                || extension.equals("mpg")
                || extension.equals("mov")
                || isAudioExtension(extension);
    }
}
