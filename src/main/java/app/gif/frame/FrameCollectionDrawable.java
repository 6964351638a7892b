/*
 * Adapts a TimedItem's frames to the pl.droidsonroids.gif FrameDecoder contract so that a gif
 * drawable or a FrameView can play them. Frame counts, sizes and durations are read straight from
 * the host. renderFrame draws the frame at the host's current page-range position, advances that
 * cycle and returns the delay before the next call. The constructor subscribes to the host, so a
 * frame change either gives the weakly held FrameView a new frame range or refreshes the weakly
 * held FrameDecoderDrawable. The open, load, recycle and saved-state methods do nothing or return
 * fixed values.
 */
package app.gif.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;

import app.gifdrawable.AbstractGifTiming;
import app.gifdrawable.FrameCycle;
import app.render2.FrameView;
import model.Frame;
import model.TimedItem;

import java.lang.ref.WeakReference;
import java.util.Map;

import pl.droidsonroids.gif.GifIOException;

public class FrameCollectionDrawable extends AbstractGifTiming implements pl.droidsonroids.gif.FrameDecoder {

    /**
     * Source of every count, size, duration and frame here, and the object the change callback is
     * registered on.
     */
    public TimedItem host;
    /**
     * Held weakly so this decoder does not keep the view alive. Each setter replaces it, and the
     * change callback reads the field when it fires, so a later setter redirects the callback.
     */
    public WeakReference<Drawable> drawableRef;
    /**
     * Wall-clock milliseconds of the latest renderFrame call.
     */
    public long lastFrameTime;

    /** The drawable that shows this source, told when the host's frames change (held weakly). */
    public void setDrawable(Drawable drawable) {
        this.drawableRef = new WeakReference<>(drawable);
    }

    public FrameCollectionDrawable(TimedItem frame, Drawable drawable) {
        this.host = frame;
        this.drawableRef = new WeakReference<>(drawable);
        host.addListener(new Callback() {
            @Override
            public void onFrameChanged() {
                if (drawableRef != null) {
                    Drawable drawable1 = drawableRef.get();
                    if (drawable1 != null) {
                        if (drawable1 instanceof FrameView) {
                            // FrameView gets index as the start and size() as the end, because b
                            // is size() - 1 and b + 1 is passed. For example, index 2 and size 5
                            // give setFrameRange(2, 5).
                            FrameCycle i = host.getPageRange();
                            int a = i.index;
                            int b = i.size() - 1;
                            ((FrameView)drawable1).setFrameRange(a, (b + 1));
                        }
                        else if (drawable1 instanceof pl.droidsonroids.gif.FrameDecoderDrawable) {
                            ((pl.droidsonroids.gif.FrameDecoderDrawable)drawable1).refresh();
                        }
                    }
                }
            }
        });
    }

    /**
     * Also sets the drawable's ignoreVisibility flag. A null argument still replaces drawableRef,
     * leaving the change callback nothing to update.
     */
    public void setGifDrawable(pl.droidsonroids.gif.FrameDecoderDrawable imageView) {
        this.drawableRef = new WeakReference<>(imageView);
        if (imageView != null) {
            imageView.ignoreVisibility = true;
        }
    }

    public void setFrameView(FrameView imageView) {
        this.drawableRef = new WeakReference<>(imageView);
    }

    @Override
    public float getFps() {
        // Frames per second come from item 0's duration alone, read as milliseconds. A duration of
        // 40 gives 1000 / 40 = 25 fps. A duration of zero or less returns 0 instead of dividing by
        // zero.
        long c = host.getItemSize(0);
        return c > 0 ? (1000.0f / (float)c) : 0.0f;
    }

    @Override
    public void recycle() {

    }

    @Override
    public void open(String path, boolean flag) throws Exception {

    }

    @Override
    public int getNumberOfFrames() {
        return host.getItemCount();
    }

    @Override
    public void load(Map<String, Object> infos) throws Exception {

    }

    @Override
    public int restoreSavedState(long[] savedState, Bitmap buffer) {
        return 0;
    }

    @Override
    public long restoreRemainder() {
        return 0;
    }

    @Override
    public int getDuration() {
        return host.getTotalSize();
    }

    @Override
    public int getHeight() {
        return host.getHeight();
    }

    @Override
    public int getWidth() {
        return host.getWidth();
    }

    @Override
    public int[] getFrameDurations() {
        return host.getItemSizes();
    }

    @Override
    public void saveRemainder() {

    }

    @Override
    public boolean isOpaque() {
        return false;
    }

    @Override
    public pl.droidsonroids.gif.FrameDecoder copy() throws GifIOException {
        // The copy shares the same host and drawable, and its constructor registers one more
        // change callback on the host.
        return new FrameCollectionDrawable(host, drawableRef != null ? drawableRef.get() : null);
    }

    @Override
    public void seekToFrame(Bitmap buffer, long position) {
        // position is cast straight to an int frame index. When the host has no frame there,
        // buffer is left untouched.
        Frame frameItem = host.getFrame((int)position);
        if (frameItem != null) {
            host.renderPage(buffer, frameItem);
        }
    }

    @Override
    public int getFrameDuration(@IntRange(from = 0) int index) {
        return host.getItemSize(index);
    }

    @Override
    public String getType() {
        return "MyFrameCollectionDrawable";
    }

    @Override
    public boolean isRecycled() {
        return false;
    }

    @Override
    public int getCurrentFrameIndex() {
        // Reports the getRotation value of the frame at the page cycle's current position.
        return host.getPageRange().current().getRotation();
    }

    @Override
    public Bitmap.Config getBitmapConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    @Override
    public long[] getSavedState() {
        return new long[0];
    }

    @Override
    public boolean reset() {
        // Rewinds the host's page cycle and always reports success.
        FrameCycle source = host.getPageRange();
        source.reset();
        return true;
    }

    @Override
    public long renderFrame(Bitmap bmp) {
        lastFrameTime = System.currentTimeMillis();

        FrameCycle source = host.getPageRange();

        // The frame is taken before advance(), so this call draws the current frame and the next
        // call draws the one after it.
        Frame frame = source.current();
        source.advance();
        int degrees2 = host.renderLabeledPage(bmp, frame);
        int size = source.size();

        final long result;
        // A cycle of more than one frame returns the render result as the delay when it is
        // positive, and 100 otherwise. A cycle of one or zero frames returns -1. For example, size
        // 3 with a result of 0 returns 100.
        if (size > 1) {
            if (degrees2 > 0) {
                result = degrees2;
            }
            else {
                result = 100;
            }
        }
        else {
            result = -1;
        }
        return result;
    }

    @Override
    public int renderFrameAt(long timeIndex, Bitmap bitmap) {
        // Draws the frame at timeIndex over the whole bitmap through drawWithBackground and
        // returns that method's value. Returns -1 when the host has no such frame.
        Frame frame = host.getFrame((int)timeIndex);
        if (frame != null) {
            Canvas canvas = new Canvas(bitmap);
            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return frame.drawWithBackground(canvas, bitmap, rect, null);
        }

        return -1;
    }
}
