/*
 * Keeps an ordered list of pages with a shared canvas size, spacing and background, and serves
 * them through TimedItem for drawing and layout. create and copyInto wire each page's rotation,
 * content and effect changes to notifyListeners, which calls every registered callback. loadRange
 * and setPages rebuild pageRange, the FrameCycle of pages in play, and then notify. getPageOffset
 * derives per-page offsets from page sizes and caches them, keyed by the item count and a version
 * counter.
 */
package app.gif.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.gifdrawable.FrameCycle;

import com.elrirel.data.MySize;
import com.elrirel.utils.BitmapUtils;

import model.CollectionElement;
import model.Frame;
import model.FrameAction;
import model.TimedItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class PageSet implements TimedItem {
    /**
     * The one-argument constructor takes size from computeDegrees once and does not follow later
     * changes to the page.
     */
    public static class PageItem {
        public Frame page;
        public int size;
        public PageItem(Frame frame) {
            page = frame;
            size = page.computeDegrees();
        }

        public PageItem(Frame frame, int size) {
            this.page = frame;
            this.size = size;
        }

        /**
         * The page copy is attached to the new parent, while the stored size is carried over, not
         * recomputed.
         */
        public PageItem copyFor(CollectionElement parent) {
            Frame pageCopy = page.copy(parent);
            return new PageItem(pageCopy, size);
        }
    }

    public List<PageItem> items = new ArrayList<>();
    public int width;
    public int height;
    public int pageSpacing;
    public int backgroundColor = Color.TRANSPARENT;
    public FrameCycle pageRange = new FrameCycle();
    public List<Callback> listeners = new ArrayList<>();
    public boolean updating = false;
    public volatile long version; // increment this to invalidate cache
    /**
     * Replaced as a whole by getPageOffset, so a reader holding one reference sees one consistent
     * set of offsets.
     */
    public volatile OffsetCache cache;
    public static class OffsetCache {
        public final long version;
        public final int count;
        public final Map<RenderItem,Integer> offsets;
        public OffsetCache(long v, int c, Map<RenderItem,Integer> o){
            version=v; count=c; offsets=o;
        }
    }

    /**
     * The given list is copied into the set. loadRange runs before any callback is registered, so
     * building the first range notifies no one.
     */
    public static PageSet create(List<PageItem> items, int width, int height, int backgroundColor, int pageSpacing) {
        PageSet pageSet = new PageSet();
        pageSet.items.addAll(items);
        pageSet.width = width;
        pageSet.height = height;
        pageSet.backgroundColor = backgroundColor;
        pageSet.pageSpacing = pageSpacing;
        pageSet.loadRange(0, items.size());

        for(PageItem item : items) {
            // Rendered-bitmap events are ignored; rotation, content and effect changes each reach
            // every callback of this set.
            item.page.addListener(new RenderListener() {
                @Override
                public void onBitmapRendered(Bitmap bmp, Frame frame) {

                }

                @Override
                public void onRotationChanged(int oldWidth, int oldHeight) {
                    pageSet.notifyListeners();
                }

                @Override
                public void onContentChanged(Frame frame) {
                    pageSet.notifyListeners();
                }

                @Override
                public void onEffectsChanged(List<FrameAction> actions, Frame frame) {
                    pageSet.notifyListeners();
                }
            });
        }

        return pageSet;
    }

    @Override
    public void addListener(Callback callback) {
        // contains uses equals, so a callback already registered is not added twice.
        if(!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    @Override
    public void notifyListeners() {
        for(Callback callback: listeners) {
            callback.onFrameChanged();
        }
    }

    @Override
    public void renderPage(Bitmap bitmap, Frame frame) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // A null frame leaves the bitmap untouched.
        if(frame != null) {
            Canvas canvas = new Canvas(bitmap);
            MySize size = new MySize(frame.getWidth(), frame.getHeight());
            size = BitmapUtils.fitInside(size, width, height);
            // Erasing first fills the margins around the centred page with the background colour.
            bitmap.eraseColor(backgroundColor);
            // Centres the fitted size: a 200x100 bitmap with a fitted 100x100 page gives left 50
            // and top 0.
            int left = (width - size.width) / 2, top = (height - size.height) / 2;

            frame.drawFresh(canvas, bitmap, new Rect(left, top, left + size.width, top + size.height), null);
        }
    }

    @Override
    public int getPageSpacing(){
        return pageSpacing;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getItemSize(int position) {
        PageItem item = null;
        if(position >= 0 && position < items.size())
            item = items.get(position);

        // Recomputed from the page on each call rather than read from PageItem.size; an
        // out-of-range position gives 0.
        if(item != null)
            return item.page.computeDegrees();
        else return 0;
    }

    /**
     * Render a page with its index drawn in red.
     */
    @Override
    public int renderLabeledPage(Bitmap bitmap, Frame frame) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if(frame != null) {
            Canvas canvas = new Canvas(bitmap);
            MySize size = new MySize(frame.getWidth(), frame.getHeight());
            size = BitmapUtils.fitInside(size, width, height);
            bitmap.eraseColor(backgroundColor);
            int left = (width - size.width) / 2, top = (height - size.height) / 2;

            frame.drawFresh(canvas, bitmap, new Rect(left, top, left + size.width, top + size.height), null);

            // Draws the index in 20px red text with its baseline at (20, 20), over the page.
            Paint paint = new Paint();
            paint.setTextSize(20.0f);
            paint.setColor(Color.RED);
            canvas.drawText(((Integer)frame.getIndex()).toString(), 20, 20, paint);
        }
        return frame != null ? frame.computeDegrees() : 0;
    }

    @Override
    public int[] getItemSizes() {
        int[] sizes = new int[getItemCount()];
        int i = 0;
        for(int position = 0; position < items.size(); ++position) {
            PageItem item = items.get(position);
            sizes[i] = item.page.computeDegrees();
            ++i;
        }
        return sizes;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Frame getFrame(int i) {
        PageItem item = null;
        // Out-of-range indices, negative ones included, return null instead of throwing.
        if(i >= 0 && i < items.size()) {
            item = items.get(i);
            return item.page;
        }
        return null;

    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Appends copies to dest without clearing it first; each copy is parented to dest and reports
     * its changes to dest's callbacks.
     */
    public void copyInto(PageSet dest){
        for(PageItem item : items) {
            PageItem item2 = item.copyFor((CollectionElement) dest);
            dest.items.add(item2);
            item2.page.addListener(new RenderListener() {
                @Override
                public void onBitmapRendered(Bitmap bmp, Frame frame) {

                }

                @Override
                public void onRotationChanged(int oldWidth, int oldHeight) {
                    dest.notifyListeners();
                }

                @Override
                public void onContentChanged(Frame frame) {
                    dest.notifyListeners();
                }

                @Override
                public void onEffectsChanged(List<FrameAction> actions, Frame frame) {
                    dest.notifyListeners();
                }
            });
        }

        dest.height = height;
        dest.width = width;
        dest.pageSpacing = pageSpacing;
        dest.backgroundColor = backgroundColor;
        // pageRange is copied, but the callbacks are appended as the same objects and without
        // addListener's duplicate check.
        dest.pageRange = new FrameCycle(pageRange);
        dest.listeners.addAll(listeners);
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public int getPageOffset(RenderItem pageItem){
        // Cache key: invalidation with the data set.
        final long ver = this.version;
        // version and cache are read once into locals so the whole call works from one consistent
        // pair.
        OffsetCache c = this.cache;
        if(c==null || c.count!=items.size() || c.version!=ver){
            PageItem[] snapshot = items.toArray(new PageItem[0]);
            // IdentityHashMap keys pages by reference, so two distinct but equal pages keep
            // separate offsets.
            Map<RenderItem,Integer> map = new IdentityHashMap<>();

            double acc = 0; int last = 0;
            for(PageItem item : snapshot){
                if(item==null) continue;
                if(item.page instanceof RenderItem){
                    RenderItem currentPage = (RenderItem) item.page;

                    // acc sums each size (at least 10) and the running total is rounded to a
                    // multiple of 10; the offset is the step between rounded totals, so rounding
                    // error does not build up. Sizes 23 then 18: acc 23 rounds to 20 (offset 20),
                    // acc 41 rounds to 40 (offset 20).
                    acc += Math.max(10, currentPage.targetSize / (double) currentPage.scale);
                    int current = (int) Math.round(acc / 10.0) * 10;
                    map.put(currentPage, current - last);
                    last = current;
                } else {
                    // Non-RenderItem pages get no entry; their size is added to both acc and last,
                    // so it drops out of the next offset. With acc 23 and last 20, a 15 here gives
                    // 38 and 35; a following size 18 brings acc to 56, rounded 60, offset 25.
                    int ps = item.page.computeDegrees();
                    acc += ps;
                    last += ps;
                }
            }
            c = new OffsetCache(ver, snapshot.length, map);
            this.cache = c;
        }

        Integer r = c.offsets.get(pageItem);
        // Pages absent from the cache fall back to RenderItem.computeStepSize.
        return r != null ? r : RenderItem.computeStepSize(pageItem);
    }

    /** Call this when the data set changes. */
    public void invalidate(){ version++; }

    @Override
    public FrameCycle getPageRange() {
        return pageRange;
    }

    @Override
    public int getTotalSize() {
        // Zero or one page totals 0; otherwise the recomputed sizes of all pages are summed.
        if(items.size() <= 1) {
            return 0;
        }else {

            int total = 0;
            for(int i = 0; i < items.size(); ++i) {
                total += getItemSize(i);
            }
            return total;
        }
    }

    /**
     * The frames need not come from items; items and the offset cache are left unchanged.
     */
    public void setPages(List<Frame> list) {
        pageRange = new FrameCycle(list);
        for(Callback callback: listeners) {
            callback.onFrameChanged();
        }
    }

    public void loadRange(int start, int count) {
        // The updating flag makes nested calls, such as one from a callback below, return at once.
        if(updating)
            return;
        updating = true;
        try{
        // Start 2 with count 5 over 4 items loads pages 2 and 3; a start at or past the end gives
        // an empty range.
        if(count < 0)
            count = 0;
        List<Frame> list = new ArrayList<>(count);
        if(start < 0)
            start = 0;
        int end = Math.min(count + start, items.size());
        for(int i = start; i < end; ++i) {
            list.add(items.get(i).page);
        }

        pageRange = new FrameCycle(list);
        for(Callback callback: listeners) {
            callback.onFrameChanged();
        }}finally{
        // Reset in finally so a throwing callback does not block later loads.
        updating = false;}
    }
}
