/*
 * Sets a loaded thumbnail only if the holder still shows the row it was loaded for.
 */
package layout.maker.calverel;

import android.graphics.Bitmap;

public class ShowFrameTask implements Runnable {
    public final LoadFrameTask task;
    public final Bitmap src;

    public ShowFrameTask(LoadFrameTask loadFrameTask, Bitmap src) {
        task=loadFrameTask;
        this.src=src;
    }

    @Override
    public void run() {
        if(task.counter ==task.holder.position)
            task.holder.image.setImageBitmap(src);
    }
}
