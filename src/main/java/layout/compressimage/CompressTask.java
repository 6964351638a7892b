/*
 * Background Runnable that encodes the activity's current frames at activity.targetSize with
 * MyGifMaker and reports to a MakerListener. A multi-frame sequence is encoded as an animation
 * over the whole canvas; otherwise the preview's drawable is drawn into a bitmap and encoded as a
 * single image. It reads the activity's fields when it runs, not when it is created.
 */
package layout.compressimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.utils.BitmapUtils;

import app.gifdrawable.MatrixFrameDrawable;
import app.gifdrawable.SequenceDrawable;
import app.gifdrawable.StaticImageDrawable;

import pl.droidsonroids.gif.FrameDecoder;

/**
 * 压缩任务类，用于在后台线程中执行压缩
 */
public class CompressTask implements Runnable {
    /**
     * Holds the activity, the sequence, the estimate-only switch and the cancel flag for
     * MakerListener, which reaches them through this task.
     */
    public final CompressGifActivity activity;
    public final SequenceDrawable sequence;
    public final boolean estimateOnly;
    public final CompressGifActivity.CompressCancelFlag cancelFlag;
    public final Context context;

    public CompressTask(CompressGifActivity activity, SequenceDrawable sequence,
                 boolean estimateOnly, CompressGifActivity.CompressCancelFlag cancelFlag, Context context) {
        this.activity = activity;
        this.sequence = sequence;
        this.estimateOnly = estimateOnly;
        this.cancelFlag = cancelFlag;
        this.context = context;
    }

    @Override
    public void run() {
        try {

            FrameDecoder gifDrawable = sequence;
            MyGifMaker makerGif = new MyGifMaker(10);
            makerGif.useAlpha = true;
            // Each encode gets its own file name: a superseded encode still running in the same
            // second would otherwise share (and delete) the current one's file.
            makerGif.finished = true;

            // 多帧序列作为动画资源，否则使用预览图
            if (gifDrawable != null && gifDrawable.getNumberOfFrames() > 1) {
                MatrixData itemData = new MatrixData();
                RectF boundsInParent = new RectF();
                boundsInParent.left = 0;
                boundsInParent.top = 0;
                boundsInParent.right = 1;
                boundsInParent.bottom = 1;

                // The bounds 0..1 on each axis make the layer cover the full output.
                MatrixFrameDrawable drawable = new MatrixFrameDrawable("", 10, gifDrawable, 0, true, itemData,
                        boundsInParent, "background");
                makerGif.addDrawResource(drawable);
            } else if (activity.previewView.getDrawable() != null) {
                Bitmap bmp = BitmapUtils.drawableToBitmap(activity.previewView.getDrawable());
                if (bmp != null) {
                    MatrixData itemData = new MatrixData();
                    RectF boundsInParent = new RectF();
                    boundsInParent.left = 0;
                    boundsInParent.top = 0;
                    boundsInParent.right = 1;
                    boundsInParent.bottom = 1;

                    StaticImageDrawable drawable = new StaticImageDrawable(bmp, 0, itemData, boundsInParent);
                    makerGif.addDrawResource(drawable);
                }
            }

            // targetSize is read at this point, so any slider change made before then affects this
            // encode.
            makerGif.beginWithSize(activity.targetSize, 0, 0,
                    1.0f, false);

            makerGif.commit(false, new MakerListener(this), context);
        } catch (Exception e) {
            // Exceptions thrown in this method are only printed, and the activity gets no callback
            // for them.
            e.printStackTrace();
        }

    }
}
