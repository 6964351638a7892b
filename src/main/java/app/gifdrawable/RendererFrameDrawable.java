/*
 * Plays a FrameCollection as timed frames. initFrameTimes builds the timing tables from the
 * collection's item sizes. drawFrame asks the collection for the frame at the playback time and
 * has it paint across the full work bitmap.
 */
package app.gifdrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import model.FrameCollection;

public class RendererFrameDrawable extends BaseFrameDrawable {
    public FrameCollection renderer;
    public RendererFrameDrawable(FrameCollection renderer)
    {
        this.renderer = renderer ;

        initFrameTimes();
    }


    @Override
    public void drawFrame(int frame, float totalDuration, Bitmap workBitmap, Canvas canvas ) {


        int index = findFrameIndex((int) totalDuration);
        if (index < 0) {  //尚未开始，或已播完且不循环
            return;
        }
        // The destination rectangle spans the whole work bitmap, so each frame covers it entirely.
        renderer.getFrame(index)
                  .drawFresh(canvas , workBitmap ,new Rect(0,0, workBitmap.getWidth() , workBitmap.getHeight()) , null  );


    }

    /**
     * Unlike initFrames, this applies no minimum duration. Only values after the first are rounded
     * half up to 10 ms, so 33 and 47 become 33 and 50, with starts 0, 33 and 83.
     */
    public void initFrameTimes() {
        int[] ops =renderer.getItemSizes();

        frameCount = renderer.getItemCount();
        totalDuration = 0;
        frameStarts = new int[frameCount + 1];
        frameDurations.clear();
        for (int i = 0; i < ops.length; i++) {
            int delayTimeInMs = ops[i];
            if (i > 0 && delayTimeInMs % 10 != 0) {
                delayTimeInMs += 5;
                delayTimeInMs = (delayTimeInMs / 10) * 10;
            }
            frameDurations.add(delayTimeInMs);
            frameStarts[i] = totalDuration;
            totalDuration += delayTimeInMs;
        }
        frameStarts[frameCount] = totalDuration;
    }
}
