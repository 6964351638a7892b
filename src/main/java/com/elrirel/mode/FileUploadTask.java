/*
 * Reads the whole file at filePath, hashes its bytes with MD5 and asks EmojiDataLayer for upload
 * info for that hash and key; UploadTokenCallback takes the reply and carries on with the actual
 * upload.
 */
package com.elrirel.mode;

import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;

import callback.ActionHandler;

public class FileUploadTask implements Runnable {
    public final String filePath;
    public final String key;
    public final ActionHandler callback;

    public FileUploadTask(String filePath, String key, ActionHandler callback) {
        this.filePath = filePath;
        this.key = key;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] data = FileUtils.readFileSegment(filePath, 0, -1);
        String md5 = "";
        try {
            md5 = Md5Utils.md5OfBytes(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EmojiDataLayer.getInstance().getUploadInfo(md5, key, new UploadTokenCallback(this));
    }
}
