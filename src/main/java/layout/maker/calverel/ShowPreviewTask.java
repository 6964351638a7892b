/*
 * Row 0's preview is redrawn through the saved GPU settings; any other row shows the raw frame.
 */
package layout.maker.calverel;

import android.graphics.Bitmap;

public class ShowPreviewTask implements Runnable {
    public final LoadPreviewTask task;
    public final Bitmap src;

    public ShowPreviewTask(LoadPreviewTask loadPreviewTask, Bitmap src) {
        task=loadPreviewTask;
        this.src=src;
    }

    @Override
    public void run() {
        if(task.counter ==0) {
            task.owner.applyForegroundGpu();
        }else
        task.owner.imageView.setImageBitmap(src);
    }
}
