/*
 * Base for one animation frame. It loads pixels through loadBitmap, runs them through an ordered
 * list of FrameAction effects, and draws the result fitted and centred into a target rectangle.
 * Effects also change the logical size: addEffect applies one output size, and resetSize rebuilds
 * size from originalSize through every effect. A render whose effects take 200 ms or more gets a
 * random cache key. Each change path drops that key, so the next render recomputes. Changes are
 * reported to RenderListeners and to the weakly held owner.
 */
package app.gif.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.facebook.common.internal.Preconditions;
import com.elrirel.data.MySize;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.Md5Utils;

import app.frame.FrameBackground;
import app.lorrelin.CacheDirs;
import app.lorrelin.GifFrameCache;
import model.CollectionElement;
import model.Frame;
import model.FrameAction;
import model.TimedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class RenderItem implements Frame {

    public WeakReference<CollectionElement> owner; // 表示该图片所属于的animation
    public MySize size; // 表示该图片的实际大小
    public MySize originalSize; // 没经过任何Effect修饰的size
    /**
     * Set only by render after a slow effect pass. notifyChanged, applyEffects and invalidateOwner
     * evict the entry and clear the key.
     */
    public String cachePath; // 如果该图片被缓存了，返回cache的key
    public float targetSize; // 表示到底作为一个怎样的图片去显示，显示的大小是什么样子的
    public float scale; // 表示目标size与实际size之间的比例
    public String url; // 表示实际图片路径
    public long timestamp; // 对应于animation的时间坐标
    public int rotation;
    public int index; // 在所属集合中的位置
    public int backgroundColor;
    public String itemId;
    public List<FrameAction> effects;
    public List<RenderListener> listeners;
    /**
     * Static and shared by every item. Every constructor call re-applies its flags, so test mode
     * turns on antialiasing and filtering for all items.
     */
    public static Paint sPaint = new Paint();

    // 以10为步长取整，最小为10
    public static int computeStepSize(RenderItem item) {
        // For example, targetSize 47 with scale 1 gives 4.7, which rounds to 5 and yields 50.
        // targetSize 3 gives 0.3, which rounds to 0 and is raised to the minimum of 10.
        double in = (double) item.targetSize / item.scale;
        int v = (int)Math.round(in / 10.0);
        return Math.max(10, v * 10);
    }

    public RenderItem(CollectionElement owner,
                      String url,
                      long timestamp,
                      MySize size,
                      float targetSize,
                      int rotation) {
        this.itemId = Md5Utils.randomMd5();
        this.scale = 1;
        this.backgroundColor = 0;
        this.effects = new ArrayList<>();
        this.listeners = new ArrayList<>();
        this.owner = new WeakReference<>(owner);
        this.url = url;
        // A null or empty url makes the constructor throw IllegalArgumentException.
        Preconditions.checkArgument(!TextUtils.isEmpty(url), "url is null");

        this.size = new MySize(size);
        // Odd dimensions are rounded up to even ones, so 101x75 becomes 102x76. originalSize is
        // copied after this, so resetSize also starts from the even size.
        if (this.size.width % 2 == 1) {
            this.size.width = this.size.width + 1;
        }
        if (this.size.height % 2 == 1) {
            this.size.height = this.size.height + 1;
        }
        this.originalSize = new MySize(this.size);

        this.timestamp = timestamp;
        this.targetSize = targetSize;
        this.rotation = rotation;

        if (CacheDirs.isTestMode()) {
            sPaint.setAntiAlias(true);
            sPaint.setFilterBitmap(true);
        }
        sPaint.setDither(true);
    }

    public String getId() {
        return itemId;
    }

    public void addListener(RenderListener l) {
        // Duplicates are ignored. The list lock keeps adding consistent with notifyChanged and
        // applyEffects, which copy the list under the same lock.
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(RenderListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    // 对动画中的某一帧加以处理，可以是滤镜，也可以是位置大小的变化
    synchronized public void addEffect(FrameAction effect) {
        // Adding an effect that is already present is a no-op, so neither size nor listeners
        // change.
        if (effects.contains(effect)) {
            return;
        }
        effects.add(effect);
        // Size is advanced from the current size by this effect alone. Because the effect is
        // appended last, this matches what resetSize would rebuild.
        size = effect.getOutputSize(this.size);
        if (owner != null) {
            TimedItem animation2 = owner.get();
            if (animation2 != null) {
                // The owner is notified before listeners receive the effect through applyEffects.
                animation2.notifyListeners();
            }
        }

        applyEffects(effect);
    }

    // effect内容变化后重新计算大小并通知
    synchronized public void detachEffect(FrameAction effect) {
        int index = 0;
        for (FrameAction e : effects) {
            if (e == effect) {
                break;
            }
            ++index;
        }
        // Unlike removeEffect, this keeps the effect in the list and does not notify the owner.
        // Size is rebuilt only when the effect reports a size change.
        if (effect.changesSize()) {
            resetSize();
        }
        applyEffects(effect);
    }

    synchronized public void removeEffect(FrameAction effect) {
        int index = 0;
        for (FrameAction e : effects) {
            if (e == effect) {
                break;
            }
            ++index;
        }
        // The search compares by identity. An effect not in the list leaves index equal to size(),
        // and nothing changes.
        if (index >= effects.size()) {
            return;
        }
        // Removing by position drops the exact instance found above, even if another effect would
        // be equal to it.
        effects.remove(index);
        if (effect.changesSize()) {
            resetSize();
        }
        if (owner != null) {
            TimedItem animation2 = owner.get();
            if (animation2 != null) {
                animation2.notifyListeners();
            }
        }
        applyEffects(effect);
    }

    public void notifyChanged() {
        // The slow-render entry is evicted before listeners run, so a listener that renders again
        // recomputes rather than reading the old cached result.
        if (cachePath != null) {
            GifFrameCache.getInstance().removeFrame(cachePath, 0);
            cachePath = null;
        }
        synchronized (listeners) {
            // Listeners run on a copy while the list lock is held, so a listener may add or remove
            // listeners during the loop.
            List<RenderListener> copy = new ArrayList<>(listeners);
            for (RenderListener l : copy) {
                l.onContentChanged(this);
            }
        }
    }

    public void applyEffects(FrameAction... actions) {
        if (cachePath != null) {
            GifFrameCache.getInstance().removeFrame(cachePath, 0);
            cachePath = null;
        }
        synchronized (listeners) {
            // The varargs are wrapped into a list and passed, together with this item, to each
            // listener's onEffectsChanged.
            List<FrameAction> apply = new ArrayList<>();
            for (FrameAction a : actions) {
                apply.add(a);
            }
            List<RenderListener> copy = new ArrayList<>(listeners);
            for (RenderListener l : copy) {
                l.onEffectsChanged(apply, this);
            }
        }
    }

    public final void notifyOwnerChanged() {
        // Only a PageSet owner is invalidated. Any other owner type, or an owner that has been
        // collected, is left alone.
        CollectionElement toper = owner != null ? owner.get() : null;
        if (toper instanceof PageSet)
            ((PageSet)toper).invalidate();
    }

    // 如果effect中包含了种种改动了大小的情况，那么必然会对自身画面大小进行修正
    public void resetSize() {
        // Chains each effect's output size in list order, starting from a fresh copy of
        // originalSize.
        size = new MySize(originalSize);
        for (FrameAction effect : effects) {
            size = effect.getOutputSize(size);
        }
    }

    public void scaleSize(float scale) {
        // targetSize becomes the argument times the current scale field; for example, 2 with a
        // scale of 1.5 gives 3.
        targetSize = scale * this.scale;
        notifyOwnerChanged();
    }

    public void setRotation(int newRotation) {
        final int pre = rotation;
        // An unchanged rotation returns early, so listeners hear only real changes and get both
        // the previous and the new value.
        if (rotation == newRotation)
            return;
        rotation = newRotation;
        notifyOwnerChanged();
        if (listeners != null) {
            List<RenderListener> copy = new ArrayList<>(listeners);
            for (RenderListener l : copy) {
                l.onRotationChanged(pre, rotation);
            }
        }
    }

    public void invalidateOwner() {
        // Drops the slow-render entry, then asks a still-live owner to notify its listeners.
        if (cachePath != null) {
            GifFrameCache.getInstance().removeFrame(cachePath, 0);
            cachePath = null;
        }

        if (owner != null) {
            TimedItem animation2 = owner.get();
            if (animation2 != null) {
                animation2.notifyListeners();
            }
        }
    }

    // 返回一个经过了所有effect计算处理之后的结果
    synchronized public Bitmap getBitmap(boolean autoSave) {
        // Always requests the effect background and never persists the cached render.
        return render(true, autoSave, false);
    }

    public void copyTo(RenderItem result) {
        // Effect instances are shared, because addAll copies references, while both sizes are
        // fresh copies. itemId and cachePath are shared too, so the copy keeps the same id and
        // reuses the cached render. Listeners and owner are not copied.
        result.itemId = itemId;
        result.effects.addAll(effects);
        result.scale = scale;
        result.backgroundColor = backgroundColor;
        result.targetSize = targetSize;
        result.rotation = rotation;
        result.cachePath = this.cachePath;
        result.size = new MySize(size);
        result.url = url;
        result.timestamp = timestamp;
        result.originalSize = new MySize(originalSize);
    }

    public Bitmap render(boolean drawEffectBackground, boolean autoSave, boolean persist) {
        // A cached render is used only if it loads and is not recycled. autoSave picks the
        // small-frame store, the same store render saves into.
        if (!TextUtils.isEmpty(cachePath)) {
            final Bitmap cache = autoSave ?
                    GifFrameCache.getInstance().loadSmallFrame(cachePath, 0) :
                    GifFrameCache.getInstance().loadFrame(cachePath, 0);
            if (cache != null && !cache.isRecycled()) {
                return cache;
            }
        }
        Bitmap bitmap = loadBitmap(autoSave);
        // A failed load still notifies listeners with null before returning null.
        if (bitmap == null) {
            if (listeners != null) {
                List<RenderListener> copy = new ArrayList<>(listeners);
                for (RenderListener l : copy) {
                    l.onBitmapRendered(bitmap, this);
                }
            }
            return bitmap;
        }
        else if (effects.size() > 0 || (drawEffectBackground && backgroundColor != 0)) {
            long stamp = System.currentTimeMillis();
            Bitmap preview = bitmap;
            for (FrameAction effect : effects) {
                Bitmap edit = effect.apply(getOwner(), preview, this);
                // Each effect receives the previous effect's output. A new result that is
                // immutable is copied into a mutable ARGB_8888 bitmap before it is passed on.
                if (edit != preview) {
                    if (edit.isMutable()) {
                        preview = edit;
                    }
                    else {
                        // 不可修改的位图复制为可修改的
                        Bitmap nb = Bitmap.createBitmap(edit.getWidth(), edit.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas2 = new Canvas(nb);
                        Rect dst = new Rect(0, 0, edit.getWidth(), edit.getHeight());
                        canvas2.drawBitmap(edit, null, dst, null);
                        preview = nb;
                    }
                }
            }

            long costs = System.currentTimeMillis() - stamp;

            // 处理耗时较长时缓存结果
            if (costs >= 200) {
                cachePath = Md5Utils.randomMd5();
                if (autoSave)
                    GifFrameCache.getInstance().saveFrameMax(cachePath, 0, preview, false, persist);
            }
            else {
                cachePath = null;
            }

            if (listeners != null) {
                List<RenderListener> copy = new ArrayList<>(listeners);
                for (RenderListener l : copy) {
                    // Listeners get the raw loaded bitmap, not the effected preview.
                    l.onBitmapRendered(bitmap, this);
                }
            }
            return preview;
        }

        if (listeners != null) {
            List<RenderListener> copy = new ArrayList<>(listeners);
            for (RenderListener l : copy) {
                l.onBitmapRendered(bitmap, this);
            }
        }

        return bitmap;
    }

    // 将位图按比例居中绘制到dst中
    synchronized public int drawFresh(Canvas canvas, Bitmap src, Rect dst, Matrix mtx) {
        // getBitmap(false) loads through the full-size store; drawWithBackground uses the small
        // one.
        Bitmap canvasBitmap = getBitmap(false);
        if (canvasBitmap != null) {
            Paint p = new Paint();
            int color = getEffectColor();
            if (color != 0) {
                p.setColor(color);
                p.setStyle(Paint.Style.FILL);
                canvas.drawRect(dst.left, dst.top, dst.right, dst.bottom, p);
            }

            MySize myize = BitmapUtils.fitInside(new MySize(canvasBitmap.getWidth(),
                    canvasBitmap.getHeight()), dst.width(), dst.height());

            // dst is inset in place by half the leftover space on each side, and the caller's Rect
            // changes. If fitInside gives 100x100 inside a 200x100 dst, pad is 50 and vpad is 0,
            // so the bitmap lands in x 50 to 150.
            int pad = ((dst.width() - myize.width) / 2);
            int vpad = ((dst.height() - myize.height) / 2);
            dst.left += pad;
            dst.top += vpad;
            dst.right -= pad;
            dst.bottom -= vpad;
            canvas.drawBitmap(canvasBitmap, null, dst, sPaint);
            // The return value comes from computeDegrees; -1 means no bitmap could be produced.
            return computeDegrees();
        }

        return -1;
    }

    // 将位图按比例居中绘制到dst中
    synchronized public int drawWithBackground(Canvas canvas, Bitmap src, Rect dst, Matrix mtx) {
        // Same steps as drawFresh, but getBitmap(true) reads from and may fill the small-frame
        // store.
        Bitmap canvasBitmap = getBitmap(true);
        if (canvasBitmap != null) {
            Paint p = new Paint();
            int color = getEffectColor();
            if (color != 0) {
                p.setColor(color);
                p.setStyle(Paint.Style.FILL);
                canvas.drawRect(dst.left, dst.top, dst.right, dst.bottom, p);
            }

            MySize myize = BitmapUtils.fitInside(new MySize(canvasBitmap.getWidth(),
                    canvasBitmap.getHeight()), dst.width(), dst.height());

            int pad = ((dst.width() - myize.width) / 2);
            int vpad = ((dst.height() - myize.height) / 2);
            dst.left += pad;
            dst.top += vpad;
            dst.right -= pad;
            dst.bottom -= vpad;
            canvas.drawBitmap(canvasBitmap, null, dst, sPaint);
            return computeDegrees();
        }

        return -1;
    }

    public int computeDegrees() {
        // A PageSet owner supplies a per-item offset; otherwise the value is computeStepSize's
        // rounded step. drawFresh and drawWithBackground return this value, and
        // FrameCollectionDrawable.renderFrameAt passes it on.
        CollectionElement collectionElement = owner != null ? owner.get() : null;

        if (collectionElement instanceof PageSet) {
            return ((PageSet)collectionElement).getPageOffset(this);
        }
        else {
            return computeStepSize(this);
        }
    }

    public CollectionElement getOwner() {
        // Assumes owner has been set. Returns null once the owner is collected.
        return owner.get();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRotation() {
        return rotation;
    }

    synchronized public int getEffectColor() {
        FrameBackground bg = null;
        // Starting from null, keeps each FrameBackground effect that isLaterThan the one held so
        // far and returns the chosen effect's getLevel. With no such effect, the item's own
        // backgroundColor is returned.
        for (FrameAction effect : effects) {
            if (effect instanceof FrameBackground) {
                FrameBackground b = (FrameBackground)effect;
                if (b.isLaterThan(bg)) {
                    bg = b;
                }
            }
        }
        if (bg != null) {
            return bg.getLevel();
        }
        return backgroundColor;
    }

    synchronized public void setBackgroundColor(int backgroundColor) {
        if (this.backgroundColor != backgroundColor) {
            this.backgroundColor = backgroundColor;
            if (owner != null) {
                // The owner may already be collected, so owner.get() is null-checked here.
                TimedItem animation2 = owner.get();
                if (animation2 != null) {
                    animation2.notifyListeners();
                }
            }
            // notifyChanged also drops the cached render, so the new colour shows on the next
            // draw.
            notifyChanged();
        }
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        // Unlike scaleSize, this leaves targetSize as it is. It invalidates a PageSet owner, drops
        // the cached render and notifies the owner's listeners.
        this.scale = scale;
        notifyOwnerChanged();
        invalidateOwner();
    }

    public int getHeight() {
        return this.size.height;
    }

    public int getWidth() {
        return this.size.width;
    }

    // 所对应的资源，Effect与它并不直接相关
    public String getUrl() {
        return url;
    }

    // 所对应的时间
    public long getTimestamp() {
        return timestamp;
    }
}
