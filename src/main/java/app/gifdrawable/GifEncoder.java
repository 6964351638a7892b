/*
 * Builds a GIF through native calls, writing into outputPath plus ".tmp", and moves it to
 * outputPath only when finish succeeds. The constructor opens the native handle, addFrame passes
 * each bitmap and its duration, and finish closes the handle and renames the file. Once handle is
 * 0, addFrame and finish return false. If the object is finalized without finish having run, the
 * handle is closed and the temporary file is deleted.
 */
package app.gifdrawable;

import android.graphics.Bitmap;

import com.elrirel.natives.NativeMethods;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;

import java.io.File;

/**
 * 通过native方法进行gif合成，先写入临时文件，完成后移动到目标路径
 */
public class GifEncoder extends GifEncoderBase {
    public String tempPath;
    public String outputPath;
    public boolean finished = false;//是否已完成操作
    public boolean dirty = false;
    public long handle = 0;

    public GifEncoder(int width, int height, String outputPath) throws Exception {
        this.outputPath = outputPath;
        tempPath = outputPath + ".tmp";
        dirty = true;
        // The size and the temporary path go to the native begin call. A zero handle is treated as
        // failure, so no encoder object exists without an open handle.
        handle = NativeMethods.beginGifWithSize(width, height, 0, 0, tempPath, true, 0);
        if (handle == 0)
            throw new Exception("failed to create gif handler");
    }

    /**
     * After finish has cleared the handle, this returns false without encoding anything.
     */
    public boolean addFrame(Bitmap bitmap, int duration) {
        if (handle != 0) {
            NativeMethods.encodeGifFrame(handle, bitmap, duration, dirty);
        } else {
            return false;
        }
        return true;
    }

    public boolean finish() {
        // finished is set before anything else, so finalize skips its cleanup even when this call
        // returns false.
        finished = true;
        if (handle != 0) {
            NativeMethods.finishEncodeGif(handle);
            handle = 0;
        } else {
            return false;
        }
        try {
            FileUtils.renameFile(new File(tempPath), new File(outputPath));
        } catch (Exception e) {
            // A failed rename is logged and reported as false, even though encoding itself
            // completed.
            AppLog.errorWithThrowable("SimpleGifmaker", e);
            return false;
        }
        return true;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Runs only when finish was never called. It closes the handle and removes the partial
        // temporary file.
        if (!finished) {
            finished = true;
            if (handle != 0) {
                NativeMethods.finishEncodeGif(handle);
                handle = 0;
            }
            FileUtils.deleteFile(tempPath);
        }
    }
}
