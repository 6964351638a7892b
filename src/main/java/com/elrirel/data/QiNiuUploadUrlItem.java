/*
 * A plain holder with no logic; alreadyExists is false unless the reply sets it.
 */
package com.elrirel.data;

/**
 * The server's answer for one file to upload: the token, the key it is saved under, the url it will
 * be served from, and whether the server already has it.
 */
public class QiNiuUploadUrlItem {
    public String uploadToken;
    public String savedKey;
    public String dataStoreUrl;
    public boolean alreadyExists;
}
