/*
 * Background job that loads one frame for the main preview and stores it as the owner's original
 * and display bitmap. When the load succeeds, it posts a ShowPreviewTask.
 */
package layout.maker.calverel;

import android.graphics.Bitmap;
import android.util.Log;

import com.elrirel.utils.ThreadUtils;

import app.lorrelin.GifFrameCache;

public class LoadPreviewTask implements Runnable {
    public final CalveRelFragment owner;
    public final int frameIndex;
    public final int counter;

    public LoadPreviewTask(CalveRelFragment owner,int frameIndex, int counter) {
        this.owner=owner;
        this.frameIndex=frameIndex;
        this.counter =counter;
    }

    @Override
    public void run() {
        int finalImageframe = frameIndex;
        Bitmap src = GifFrameCache.getInstance().loadFrame(owner.imageUrl, finalImageframe);
        // Both fields point at the same bitmap until a GPU filter produces a new display bitmap; a
        // failed load sets both to null.
        owner.originalBitmap=src;
        owner.displayBitmap=src;
        Log.d(owner.logTag,"01mImageUrl"+owner.imageUrl+"finalImageframe:"+ finalImageframe);
        if (src!=null){
            ThreadUtils.runOnMainThread(new ShowPreviewTask(this,src));
        }
    }
}
