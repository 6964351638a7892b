/*
 * A plain holder of a file's md5, extension and type, with no logic.
 */
package com.elrirel.data;

/**
 * A file the app wants to upload, as sent when asking for upload tokens.
 */
public class UploadInputInfo {
    public String md5;
    public String ext;
    public String fileType;
}
