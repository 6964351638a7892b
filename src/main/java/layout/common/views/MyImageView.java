/*
 * One static WeakHashMap links each ImageView to its current CancelFlag. beginLoad cancels the
 * previous flag and registers a new one. finishLoad removes the entry only if it still holds that
 * same flag, and every callback checks its own flag before it touches the view. The instance path
 * setImageUrl, then startLoad, then load wraps the caller's listener and loaderNotify. The static
 * loadUrl, loadImage, loadBitmap and loadBitmapAsync use the same token scheme on any ImageView.
 * Touch handling builds its GestureDetector lazily, and setImageDrawable undoes a double-tap zoom
 * so each new image starts in the stored scale type.
 */
package layout.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.ThreadUtils;

import java.util.Map;
import java.util.WeakHashMap;

import functions.Function;

/**
 * ImageView that loads images from URLs or local paths through the app's MyImageManage (animated
 * GIF/WebP included), and bitmaps made off the UI thread. A new load on a view cancels the one it
 * had running, so a recycled view never shows a stale image. An image click listener is reported
 * on a confirmed single tap while gestures are enabled (a double tap then zooms 2x when scalable),
 * and on a plain click otherwise; while pressed, the image is darkened if the click effect is on.
 * The view is its own gif view: animated drawables given to it play in it.
 */
public class MyImageView extends AppCompatImageView {
    private static final String TAG = "MyImageView";
    /** Files of this size and up show only their first frame, as other previews of the app do. */
    private static final int STATIC_PREVIEW_MIN_BYTES = 5 * 1024 * 1024;
    /**
     * A quarter-opaque black (alpha 0x40 out of 0xFF) that is laid over the image while the view
     * is pressed.
     */
    private static final int PRESSED_TINT = Color.argb(0x40, 0, 0, 0);
    /** The running load of each view; touched on the UI thread only. */
    private static final Map<ImageView, CancelFlag> runningLoads = new WeakHashMap<>();

    /**
     * Checked on each double tap. When false, a double tap does nothing.
     */
    public boolean scalable = true;
    /**
     * When false, onTouchEvent hands touches straight to ImageView, so clicks reach
     * imageClickListener only through setOnClickListener.
     */
    public boolean gestureEnabled = true;
    public boolean clickEffectEnabled = true;

    private String imageUrl;
    private MyImageManage.ImageLoadListener urlListener;
    private MyImageManage.ImageLoadListener loaderNotify;
    private boolean firstFrameOnly;
    private View.OnClickListener imageClickListener;
    /**
     * The scale type restored when a zoom is undone. init seeds it with the type set from XML or
     * the default.
     */
    private ImageView.ScaleType myScaleType;
    /**
     * True while the 2x MATRIX zoom is applied.
     */
    private boolean zoomed;
    /**
     * Records whether the press colour filter is on, so drawableStateChanged sets or clears it
     * only when the state changes.
     */
    private boolean pressTinted;
    private GestureDetector gestureDetector;

    public MyImageView(Context context) {
        super(context);
        init(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Captures the scale type after the super constructor has applied any XML attributes.
        myScaleType = getScaleType();
    }

    /** Made on first touch, on the UI thread, as GestureDetector needs that thread's looper. */
    private GestureDetector gestureDetector() {
        if (gestureDetector != null) {
            return gestureDetector;
        }
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down makes the detector keep receiving the rest of the
                // gesture, which it needs in order to report taps.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the double-tap timeout passes with no second tap, so a
                // double tap never also counts as a click.
                if (imageClickListener != null) {
                    imageClickListener.onClick(MyImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!scalable) {
                    return false;
                }
                toggleZoom(e.getX(), e.getY());
                return true;
            }
        });
        return gestureDetector;
    }

    /** Sets the scale type the image is shown with, and returns to when a zoom is undone. */
    public void setMyScaleType(ImageView.ScaleType scaleType) {
        myScaleType = scaleType;
        // Resets zoomed because the new type replaces the matrix scale. Otherwise the next double
        // tap would undo a zoom that is no longer shown.
        zoomed = false;
        setScaleType(scaleType);
    }

    public void setImageClickListener(View.OnClickListener listener) {
        imageClickListener = listener;
        // Also set as the plain click listener. That is what reports clicks when gestures are off
        // and onTouchEvent falls back to super.
        setOnClickListener(listener);
    }

    /**
     * Loads url (a web address or a local path) through MyImageManage and shows it. A null
     * listener is allowed; staticOnly, or a fileSize of 5 MiB and up, shows just the first frame
     * of an animated image. startLoad() loads the same url again.
     */
    public void setImageUrl(String url, MyImageManage.ImageLoadListener listener, boolean staticOnly,
                            int fileSize) {
        imageUrl = url;
        urlListener = listener;
        // Example: with staticOnly false and a fileSize of 6,000,000 bytes, the size is at least
        // 5,242,880, so firstFrameOnly is true.
        firstFrameOnly = staticOnly || fileSize >= STATIC_PREVIEW_MIN_BYTES;
        startLoad();
    }

    /** Sets a listener told of every load of this view, after the view shows the result. */
    public void setImageLoaderNotify(MyImageManage.ImageLoadListener listener) {
        loaderNotify = listener;
    }

    /** The view the image is drawn in. */
    public ImageView getGifView() {
        return this;
    }

    /** (Re)loads the url last given to setImageUrl. */
    public void startLoad() {
        // The listener and the flag are copied to locals so a later setImageUrl cannot change what
        // this load reports. loaderNotify, by contrast, is read when each callback fires.
        final MyImageManage.ImageLoadListener listener = urlListener;
        final boolean stillOnly = firstFrameOnly;
        load(this, imageUrl, new MyImageManage.ImageLoadListener() {
            @Override
            public void onProgress(String u, float rate) {
                if (listener != null) {
                    listener.onProgress(u, rate);
                }
                if (loaderNotify != null) {
                    loaderNotify.onProgress(u, rate);
                }
            }

            @Override
            public void onFinish(String u, String localpath, Drawable drawable) {
                Drawable shown = drawable;
                // For a load that shows only the first frame, the memory-cached drawable of the
                // local file is preferred when one exists. With no local path or no cached entry,
                // the loaded drawable is shown.
                if (stillOnly && !TextUtils.isEmpty(localpath)) {
                    Drawable still = MyImageManage.getInstance().getMemoryCachedDrawable(localpath);
                    if (still != null) {
                        shown = still;
                    }
                }
                // Goes through this class's setImageDrawable, so any zoom is undone before the new
                // image appears and before the listeners run.
                setImageDrawable(shown);
                if (listener != null) {
                    listener.onFinish(u, localpath, shown);
                }
                if (loaderNotify != null) {
                    loaderNotify.onFinish(u, localpath, shown);
                }
            }

            @Override
            public void onFailed(String u, Exception exception, Drawable errordrawable) {
                // For an empty url the error drawable is null, which clears the view.
                setImageDrawable(errordrawable);
                if (listener != null) {
                    listener.onFailed(u, exception, errordrawable);
                }
                if (loaderNotify != null) {
                    loaderNotify.onFailed(u, exception, errordrawable);
                }
            }
        });
    }

    /** Shows the image at url (for example a user's picture) in iv. */
    public static void loadImage(ImageView iv, String url) {
        loadUrl(iv, url);
    }

    /** Shows the image at url (a web address or a local path) in iv; a failure shows the failure image. */
    public static void loadUrl(final ImageView iv, String url) {
        load(iv, url, new MyImageManage.ImageLoadListener() {
            @Override
            public void onProgress(String u, float rate) {
            }

            @Override
            public void onFinish(String u, String localpath, Drawable drawable) {
                // Reached only if no later load on iv has cancelled this one, because load filters
                // every callback by its token.
                iv.setImageDrawable(drawable);
            }

            @Override
            public void onFailed(String u, Exception exception, Drawable errordrawable) {
                iv.setImageDrawable(errordrawable);
            }
        });
    }

    /**
     * Runs maker off the UI thread and shows the bitmap it returns in iv. maker gets the load's own
     * token, cancelled when iv starts another load; a null bitmap or a cancelled load leaves iv as is.
     */
    public static void loadBitmap(ImageView iv, Function<Bitmap, CancelFlag> maker) {
        loadBitmapAsync(iv, null, maker);
    }

    /** Like loadBitmap; the bitmap is not shown either when the caller's cancelFlag is cancelled. */
    public static void loadBitmapAsync(final ImageView iv, final CancelFlag cancelFlag,
                                       final Function<Bitmap, CancelFlag> maker) {
        // Registering here cancels any load iv already had, whether it came from load or from
        // another loadBitmap.
        final CancelFlag token = beginLoad(iv);
        ThreadUtils.getImageExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Checked before the work, so a load that is superseded while still queued never
                // runs maker.
                if (token.isCancelled() || (cancelFlag != null && cancelFlag.isCancelled())) {
                    return;
                }
                final Bitmap bitmap;
                try {
                    // maker gets the token so it can check isCancelled during long work and stop
                    // early.
                    bitmap = maker.Func1(token);
                } catch (Exception e) {
                    AppLog.error(TAG, "loadBitmap failed: %s", e);
                    return;
                }
                if (bitmap == null) {
                    return;
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread because another load may have started
                        // while maker ran. Only the newest token gets to set its bitmap.
                        if (token.isCancelled() || (cancelFlag != null && cancelFlag.isCancelled())) {
                            return;
                        }
                        // Removes the registry entry, but only while this token is still the
                        // current one.
                        finishLoad(iv, token);
                        iv.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static void load(final ImageView iv, String url, final MyImageManage.ImageLoadListener target) {
        final CancelFlag token = beginLoad(iv);
        // An empty or null url fails at once with a null error drawable. The registry entry is
        // cleared first, and MyImageManage is never called.
        if (TextUtils.isEmpty(url)) {
            finishLoad(iv, token);
            target.onFailed(url, new IllegalArgumentException("empty url"), null);
            return;
        }
        // Each callback below drops out once its token is cancelled, so a view reused for another
        // url never receives the old result.
        MyImageManage.getInstance().loadImage(url, token, new MyImageManage.ImageLoadListener() {
            @Override
            public void onProgress(String u, float rate) {
                // Progress leaves the registry entry in place because the load is still running.
                if (!token.isCancelled()) {
                    target.onProgress(u, rate);
                }
            }

            @Override
            public void onFinish(String u, String localpath, Drawable drawable) {
                if (token.isCancelled()) {
                    return;
                }
                finishLoad(iv, token);
                target.onFinish(u, localpath, drawable);
            }

            @Override
            public void onFailed(String u, Exception exception, Drawable errordrawable) {
                if (token.isCancelled()) {
                    return;
                }
                finishLoad(iv, token);
                AppLog.error(TAG, "load %s failed: %s", u, exception);
                target.onFailed(u, exception, errordrawable);
            }
        });
    }

    /** Cancels the load iv had running and registers a new one. */
    private static CancelFlag beginLoad(ImageView iv) {
        CancelFlag token = new CancelFlag();
        synchronized (runningLoads) {
            // put returns the previous entry, so replacing it and cancelling it happen in one
            // locked step. Example: after two quick loads on one view, the first token is
            // cancelled before its result can arrive.
            CancelFlag old = runningLoads.put(iv, token);
            if (old != null) {
                old.cancel();
            }
        }
        return token;
    }

    private static void finishLoad(ImageView iv, CancelFlag token) {
        synchronized (runningLoads) {
            // Identity check: an older load that finishes after a newer one started must not
            // remove the newer token.
            if (runningLoads.get(iv) == token) {
                runningLoads.remove(iv);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A new image resets any zoom, so it is shown in myScaleType rather than with the previous
        // image's matrix.
        if (zoomed && myScaleType != null) {
            zoomed = false;
            setScaleType(myScaleType);
        }
        super.setImageDrawable(drawable);
    }

    private void toggleZoom(float x, float y) {
        // A second double tap restores the stored scale type and drops the matrix.
        if (zoomed) {
            zoomed = false;
            setScaleType(myScaleType);
            return;
        }
        // Without a drawable there is nothing to zoom, and the view stays unzoomed.
        if (getDrawable() == null) {
            return;
        }
        // Remembers the current type only if it is not MATRIX, so undoing the zoom never returns
        // to MATRIX.
        if (getScaleType() != ImageView.ScaleType.MATRIX) {
            myScaleType = getScaleType();
        }
        // Copies the current image matrix and scales it 2x about the tapped point, so that point
        // stays under the finger. Example: a tap at (100, 50) moves a pixel at (110, 50) to 100 +
        // 2 × 10 = 120.
        Matrix m = new Matrix(getImageMatrix());
        m.postScale(2f, 2f, x, y);
        // MATRIX must be set before setImageMatrix, because the other scale types replace the
        // image matrix with their own.
        setScaleType(ImageView.ScaleType.MATRIX);
        setImageMatrix(m);
        zoomed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no click listener, with gestures off or while the view is disabled, it behaves as a
        // plain ImageView.
        if (!gestureEnabled || imageClickListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Pressed state is set by hand because super.onTouchEvent is bypassed here. It drives
            // the tint in drawableStateChanged.
            setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
        }
        // Down is consumed through the detector, whose onDown always returns true. Later events
        // are always claimed, so the gesture stays with this view.
        return gestureDetector().onTouchEvent(event) || action != MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Example: a press with clickEffectEnabled tints the image once and the release clears it.
        // Turning clickEffectEnabled off during a press clears the tint at the next state change.
        boolean tint = clickEffectEnabled && isPressed();
        if (tint && !pressTinted) {
            // SRC_ATOP draws the tint only over the image's opaque pixels, so transparent areas
            // stay clear.
            setColorFilter(PRESSED_TINT, PorterDuff.Mode.SRC_ATOP);
        } else if (!tint && pressTinted) {
            clearColorFilter();
        }
        pressTinted = tint;
    }
}
