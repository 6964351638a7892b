/*
 * Holds a native frame grabber opened on one video path and forwards queries and frame grabs to
 * NativeMethods with that handle. Construction throws when the native open returns 0, so every
 * instance starts with a nonzero handle. release stops the grabber and zeroes the handle, and
 * finalize calls release as a fallback.
 */
package media;

import android.graphics.Bitmap;

import com.elrirel.data.MySize;
import com.elrirel.natives.NativeMethods;
import com.elrirel.utils.AppLog;

public class VideoGrabber {
    public long grabberHandle;
    public String path;
    public VideoGrabber(String path)
    {
        grabberHandle=NativeMethods.beginGraber(path);
        if(grabberHandle==0)
        {
            // path is stored only after this check, so the message uses the argument.
            throw new RuntimeException("Failed to open video :" + path);
        }
        this.path=path;
    }
    public int getFrameCount()
    {
        return NativeMethods.getFrameCount(grabberHandle);
    }

    public float getFrameRate()
    {
        return NativeMethods.getFrameRate(grabberHandle);
    }

    public float getTotalDuration()
    {
        return NativeMethods.getTotalDuration(grabberHandle);
    }

    public long getVideoDurationMs(){
        return NativeMethods.getVideoDurationMs(grabberHandle);
    }

    public MySize getVideoSize()
    {
        int[] sizes =  NativeMethods.getVideoSize(grabberHandle);
        // Native code must return exactly two entries, which become the first and second MySize
        // values; anything else throws.
        if (sizes == null || sizes.length != 2) {
            throw new IllegalStateException("Failed to getVideoSize,path:" + path);
        }
        return new MySize(sizes[0], sizes[1]);
    }

    public long getVideoStartTime()
    {
        return NativeMethods.getVideoStartTime(grabberHandle);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // release does nothing once the handle is 0, so finalizing an already released grabber has
        // no further effect.
        release();
    }

    public int grabFrame(Bitmap target, long timeStamp, boolean accurate)
    {
        return NativeMethods.grabFrame(grabberHandle,target,timeStamp,accurate);
    }

    public boolean hasAlpha()
    {
        return NativeMethods.graber_hasAlpha(grabberHandle);
    }

    public boolean hasAudio()
    {
        return NativeMethods.graber_hasAudio(grabberHandle);
    }

    public boolean hasImage()
    {
        return NativeMethods.graber_hasImage(grabberHandle);
    }

    public void release() {
        try {
            if (grabberHandle != 0) {
                NativeMethods.stopGraber(grabberHandle);
                grabberHandle = 0;
            }
        } catch (Exception e) {
            // If stopping throws, the error is only logged and the handle keeps its nonzero value.
            AppLog.errorWithThrowable("MyVideoGrabber" , e);
        }
    }
}
