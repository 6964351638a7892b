/*
 * Background job that loads one frame of the owner's image from the frame cache for a thumbnail
 * row. When a bitmap comes back, it posts a ShowFrameTask to the main thread.
 */
package layout.maker.calverel;

import android.graphics.Bitmap;
import android.util.Log;

import com.elrirel.utils.ThreadUtils;

import app.lorrelin.GifFrameCache;
import thumb.ThumbViewHolder;

public class LoadFrameTask implements Runnable {
    public final CalveRelFragment owner;
    public final int frameIndex;
    /**
     * The row the load was requested for; ShowFrameTask compares it with the holder's current
     * position, since holders are reused.
     */
    public final int counter;
    public final ThumbViewHolder holder;

    public LoadFrameTask(CalveRelFragment owner,int frameIndex, int counter, ThumbViewHolder holder) {
       this.owner=owner;
        this.frameIndex=frameIndex;
        this.counter =counter;
        this.holder =holder;
    }

    @Override
    public void run() {
        Bitmap src = GifFrameCache.getInstance().loadFrame(owner.imageUrl, frameIndex);
        Log.d(owner.logTag,"00mImageUrl"+owner.imageUrl+"finalImageframe:"+frameIndex);
        if (src!=null){
            ThreadUtils.runOnMainThread(new ShowFrameTask(this,src));
        }
    }
}
