/*
 * Binds a weakly held TextViewItem to Lottie text rendering. drawingHelper answers TextCallback
 * queries either by forwarding them to the item or by returning this holder's padding and bounds
 * fields. Two event-bus callbacks set the static makingFlag when the BeginMaker event arrives and
 * clear it when CompleteMaker arrives, locking on the item's composition. Completion also clears
 * bounds and, through resetMaker on the main thread, ends rendering and invalidates the
 * composition's drawable. createDrawable turns rendering on, and the completion path turns it off.
 */
package app.gif.frame;

import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.sellelix.CharInfo;
import com.airbnb.lottie.model.content.GradientColor;
import com.elrirel.utils.ThreadUtils;

import app.lorrelin.EventBus;
import app.layer.LayerBuilder;
import layout.maker.TextViewItem;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * 将一个LottieComposition与TextView绑定在一起
 * */
public class LottieHolder {

    /**
     * Most drawingHelper methods dereference this without a null check, so they need the item to
     * be alive while they run.
     */
    public WeakReference<TextViewItem> makerRef;
    public Rect bounds;
    public float paddingTop;
    public float paddingBottom;
    public float paddingLeft;
    public float paddingRight;
    /**
     * Static, so one flag is shared by every holder, and any holder's begin or complete callback
     * flips it for all of them.
     */
    public static AtomicBoolean makingFlag = new AtomicBoolean(false);
    /**
     * Content-change listener registration is accepted and ignored. The remaining queries go to
     * the item or to this holder's fields.
     */
    public com.airbnb.lottie.TextCallback drawingHelper = new com.airbnb.lottie.TextCallback() {

        @Override
        public void removeContentChangeListener(com.airbnb.lottie.ContentChangeListener lis) {
        }

        @Override
        public void addContentChangeListener(com.airbnb.lottie.ContentChangeListener lis) {
        }

        @Override
        public float getFrameRate() {
            return makerRef.get().getFrameRate();
        }

        @Override
        public List<LayerBuilder> getAnimations() {
            return makerRef.get().getAnimationItems();
        }

        @Override
        public Rect getContentBounds() {
            return bounds;
        }

        @Override
        public float getPaddingLeft() {
            return paddingLeft;
        }

        @Override
        public float getPaddingTop() {
            return paddingTop;
        }

        @Override
        public float getPaddingRight() {
            return paddingRight;
        }

        @Override
        public List<CharInfo> getCharInfos() {
            return makerRef.get().getLottieCallback().getCharInfos();
        }

        @Override
        public String getText() {
            return makerRef.get().getText();
        }

        @Override
        public Integer getMaxFrames() {
            return makerRef.get().getComposition().getMaxFrames();
        }

        @Override
        public List<com.airbnb.lottie.TextCallback.LineInfo> getLineInfos() {
            return makerRef.get().getLottieCallback().getLineInfos();
        }

        @Override
        public Rect getGlyphBounds() {
            // Unions each character's minimum bounds into an initially empty Rect. A null or empty
            // list yields an empty Rect.
            Rect rect = new Rect();
            List<CharInfo> list = getCharInfos();
            if (list != null) {
                for (CharInfo info : list) {
                    rect.union(info.charMinBounds());
                }
            }
            return rect;
        }

        @Override
        public float getPaddingBottom() {
            return paddingBottom;
        }

        @Override
        public GradientColor getGradientColor() {
            // A null text effect gives a null gradient; otherwise the effect's gradient conversion
            // is returned.
            return makerRef.get().getTextEffect() == null ? null : makerRef.get().getTextEffect().toGradientColor();
        }
    };

    public EventBus.EventCallback completeCallback = new EventBus.EventCallback() {
        @Override
        public void onEvent(String key, Map<String, Object> data) {
            TextViewItem maker = makerRef.get();
            // Once the item is collected there is no composition to lock on, so the flag and
            // bounds are reset without a lock.
            if (maker == null) {
                makingFlag.set(false);
                bounds = null;
                return;
            }
            // Locking on the composition orders this with beginCallback and createDrawable, which
            // lock the same object.
            synchronized (maker.getComposition()) {
                resetMaker();
                makingFlag.set(false);
                bounds = null;
            }
        }
    };
    public EventBus.EventCallback beginCallback = new EventBus.EventCallback() {
        @Override
        public void onEvent(String key, Map<String, Object> data) {
            TextViewItem maker = makerRef.get();
            if (maker == null) {
                makingFlag.set(true);
                return;
            }
            // The flag is set under the same composition lock that the completion callback uses.
            synchronized (maker.getComposition()) {
                makingFlag.set(true);
            }
        }
    };

    public LottieHolder(TextViewItem doctor) {
        this.makerRef = new WeakReference<>(doctor);

        // Registration happens in the constructor, so both events reach the holder from creation
        // onward.
        EventBus.register("BeginMaker", beginCallback);
        EventBus.register("CompleteMaker", completeCallback);
    }

    public LottieComposition getComposition() {
        LottieComposition composition = makerRef.get().getComposition();
        return composition;
    }

    /**
     * Marks the composition as rendering under its lock, then returns the item's existing
     * LottieDrawable. The completion path's resetMaker clears the mark.
     */
    public LottieDrawable createDrawable(Rect boundsRect) {
        synchronized (getComposition()) {
            getComposition().setRendering(true);
        }
        return makerRef.get().getLottieDrawable();
    }

    /**
     * Returns the same drawable without touching the rendering mark.
     */
    public LottieDrawable getDrawable(Rect boundsRect) {
        return makerRef.get().getLottieDrawable();
    }

    /**
     * Work runs through ThreadUtils.runOnMainThread, and the composition is looked up again inside
     * the runnable when it runs.
     */
    public void resetMaker() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getComposition().setRendering(false);
                if (getComposition().drawable != null) {
                    getComposition().drawable.invalidateSelf();
                }
            }
        };
        ThreadUtils.runOnMainThread(runnable);
    }
}
