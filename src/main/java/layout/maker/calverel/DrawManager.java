/*
 * Keeps a stack of drawing layers over one image area and composites them, with the last layer
 * acting as the live one. The top layer paints into buffer, one ARGB bitmap shared through
 * BitmapCache. Lower layers keep cropped bitmaps under weak references, plus copies saved through
 * GifFrameCache that getBitmap reloads. addLayer crops the old top to disk and hands the buffer to
 * the new layer. undo drops the top and repaints the new top into the buffer. refreshBuffer
 * rebuilds the buffer whenever it was recycled or no longer belongs to the top layer.
 */
package layout.maker.calverel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.facebook.common.internal.Preconditions;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.lorrelin.GifFrameCache;
import buffer.ImageOwner;

public class DrawManager implements ImageOwner {
    //图层内容接口
    public interface LayerContent {
        void draw(Canvas buffer,Rect bound);
        Rect getRect();
        Rect getContentRect();
        void move(float offsetX, float offsetY, boolean reset);
        //复位到初始值
        void reset();
        boolean hasContent();
        boolean handleTouch(MotionEvent event);
        int getType();
        boolean isValid();
        LayerContent clone();
    }

    //图层
    public static class Layer2{
        public LayerContent content;
        public WeakReference<Bitmap> bitmapRef;
        public String cacheKey;

        public static WeakReference getBitmapRef(Layer2 layer){
            return layer.bitmapRef;
        }

        /**
         * Returns the in-memory bitmap while it is alive; otherwise loads frame 0 saved under
         * cacheKey and holds it weakly again. Returns null when neither exists, for example for a
         * layer whose bitmap was never written to disk.
         */
        public Bitmap getBitmap(){
            if(bitmapRef != null){
                Bitmap bm =  bitmapRef.get();
                if(bm != null){
                    return bm;
                }
            }
            if(!TextUtils.isEmpty(cacheKey)){
                Bitmap bm = GifFrameCache.getInstance().loadFrame(cacheKey,0);
                if(bm != null){
                    bitmapRef = new WeakReference<>(bm);
                }
                return bm;
            }else{
                return null;
            }
        }


        /**
         * Null drops the reference but leaves any disk copy in place. With onDisk, the bitmap is
         * written as frame 0 under cacheKey, which is what lets getBitmap recover it after
         * collection; the buffer is always passed here with onDisk false.
         */
        public void setBitmap(Bitmap bm,boolean onDisk){
            if(bm != null){
                bitmapRef = new WeakReference<>(bm);
                if(onDisk){
                    GifFrameCache.getInstance().saveFrameDefault(cacheKey,0,bm,false);
                }
            }else{
                bitmapRef = null;
            }
        }

        public Layer2(){
            cacheKey = "layer" + System.currentTimeMillis();
        }

        /**
         * The bitmap is copied and saved to disk under the copy's own cacheKey. The copy is held
         * only through a weak reference, so it can be collected right away and then reloaded from
         * that key. If clone throws, the content is shared with the source.
         */
        public Layer2(Layer2 src){
            // Adding the identity hash gives the copy a key of its own, so saving the copied
            // bitmap does not overwrite the source's frame on disk.
            cacheKey = src.cacheKey + "_" + System.identityHashCode(this);
            if(src.getBitmap() != null){
                setBitmap(Bitmap.createBitmap(src.getBitmap(),0,0,src.getBitmap().getWidth(),src.getBitmap().getHeight()), true);
            }
            try {
                content = src.content.clone();
            } catch (Exception e) {
                content = src.content;
            }
        }
    }

    /**
     * Holds one process-wide buffer bitmap shared by every DrawManager. Handing it to a manager
     * first calls onImageReleased on the previous owner, so that owner can crop its top layer to
     * disk before the same pixels are reused.
     */
    public static class BitmapCache{
        public WeakReference<Bitmap> bitmapRef;
        public WeakReference<DrawManager> ownerRef;
        public static BitmapCache instance = new BitmapCache();

        public static BitmapCache getInstance(){
            return instance;
        }

        /**
         * Reuses the cached bitmap only when its size is exactly width by height; otherwise it
         * recycles that bitmap and allocates a new one. For example, asking for 800x600 while
         * holding 800x600 returns the same object, while 800x601 frees it. The release notice goes
         * out even when the caller already owns the bitmap.
         */
        public Bitmap obtain(DrawManager manager,int width,int height){
            if(bitmapRef != null){
                Bitmap bitmap = bitmapRef.get();
                if(bitmap != null){
                    if(ownerRef != null){
                        DrawManager lastOwner = ownerRef.get();
                        if(lastOwner != null){
                            lastOwner.onImageReleased(bitmap);
                        }
                    }
                    if(bitmap.getWidth() == width && bitmap.getHeight() == height){
                        ownerRef = new WeakReference<>(manager);
                        return bitmap;
                    }else{
                        bitmap.recycle();
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
            bitmapRef = new WeakReference<>(bitmap);
            ownerRef = new WeakReference<>(manager);
            return bitmap;
        }
    }

    public final String tag = "DrawManage";

    public ArrayList<Layer2> layers;
    public Rect bound ;//图片边界
    /**
     * Set by an ACTION_DOWN that a layer accepted; that layer receives every later event until
     * ACTION_UP or ACTION_CANCEL.
     */
    public Layer2 activeLayer;
    /**
     * Working bitmap sized to bound. It doubles as the top layer's bitmap, and refreshBuffer
     * checks that by identity.
     */
    public Bitmap buffer;

    public boolean dirty;//表示当前有没有提交的数据

    /**
     * Copies the bound and the layers of another manager, the layers with their bitmaps and content.
     */
    public DrawManager(DrawManager another) {
        layers = new ArrayList<>();
        if(another != null){
            setBound(another.getBound());
            if(another.layers != null && another.layers.size() > 0){
                //深拷贝
                layers = new ArrayList<>(another.layers.size());
                for(Layer2 layer2 : another.layers){
                    Layer2 newLayer2 = new Layer2(layer2);
                    layers.add(newLayer2);
                }
                if(layers.size() > 0){
                    dirty = true;
                    // Rebuilds the shared buffer from the copied top layer, so this manager can
                    // draw at once.
                    refreshBuffer();
                }
            }
        }
    }

    /**
     * Runs when BitmapCache moves the shared buffer to a manager. Cropping the top layer to disk
     * keeps those pixels recoverable through getBitmap after the buffer is erased and reused.
     */
    @Override
    public void onImageReleased(Bitmap bitmap) {
        Preconditions.checkState(bitmap == buffer,"bitmap != mBitmapBuffer");
        if(layers.size() > 0){
            cacheLayer(layers.get(layers.size() - 1));
        }
    }

    /**
     * Renders one layer into the freshly cleared buffer. A stored bitmap is scaled from its full
     * size into content.getRect(); without one, the content draws over the whole bound. The buffer
     * then becomes the layer's bitmap. Invalid content leaves both the buffer and the layer
     * untouched.
     */
    public void drawLayer(Layer2 layer){
        if(layer.content.isValid()) {
            buffer.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(buffer);
            Bitmap bitmap = layer.getBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap
                        , new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())
                        , layer.content.getRect(), null);
            } else {
                layer.content.draw(canvas, new Rect(0, 0, bound.width(), bound.height()));
            }
            layer.setBitmap(buffer, false);
        }
    }

    //压缩内存占用
    public void cacheLayer(Layer2 layer){
        // Crops the content rect out of the layer's current bitmap into a new bitmap no larger
        // than bound, then saves it to disk in place of the full-size reference. For example, a
        // 100x300 rect with a 200x200 bound gives 100x200. An empty rect clears the reference
        // instead, which addLayer reads as an unused layer.
        if(Layer2.getBitmapRef(layer) != null) {
            //先把底层的图像根据需要绘制到图层，然后把结果缓存到磁盘中
            if(layer.content.isValid()){
                Rect destRc = layer.content.getRect();
                if(destRc.width() > 0 && destRc.height() > 0){
                    int width = Math.min(destRc.width(),bound.width());
                    int height = Math.min(destRc.height(),bound.height());
                    Bitmap bm = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
                    bm.eraseColor(Color.TRANSPARENT);
                    Canvas canvas = new Canvas(bm);
                    canvas.drawBitmap(layer.getBitmap(),destRc,new Rect(0,0,width,height),new Paint());
                    layer.setBitmap(bm,true);
                }else{
                    layer.setBitmap(null,false);
                }

            }
        }
    }

    /**
     * Composites every layer onto canvas for the repaint area bound. Lower layers come from their
     * cropped bitmaps, and any whose rect misses bound are skipped; the top layer is redrawn live
     * into the buffer, and only bound is copied out.
     */
    public void draw(Canvas canvas,Rect bound){
        refreshBuffer();
        Preconditions.checkNotNull(buffer,"mBitmapBuffer is null");

        //绘制底部图层
        if(layers.size() > 0) {
            Paint paint = new Paint();
            for(int i = 0;i < layers.size() - 1;i++) {
                Layer2 layer = layers.get(i);
                if(layer.content.isValid()) {
                    Bitmap bitmap = layer.getBitmap();
                    if(bitmap != null) {
                        Rect dest = layer.content.getRect();
                        if (Rect.intersects(dest, bound)) {
                            // A cropped bitmap starts at its rect's top-left corner, so the source
                            // is the rect's own size placed at the origin.
                            canvas.drawBitmap(bitmap, new Rect(0, 0, dest.width(), dest.height()), dest, paint);
                        }
                    }else{
                        AppLog.error(tag,"Find why layer is null");
                        layer.content.draw(canvas,bound);
                    }
                }else{
                    //还有一些附加属性需要绘制，即使没有内容部分，比如马赛克这种纯pattern图层
                    layer.content.draw(canvas,bound);
                }
            }
            //需要调用者清理掉bound
            if(bound != null && bound.width() > 0 && bound.height() > 0) {
                // Clears the repaint area of the buffer, so the top content is drawn afresh inside
                // bound.
                BitmapUtils.eraseToTransparent(buffer, bound);
            }
            Layer2 topLayer = layers.get(layers.size() - 1);
            if(topLayer.content.isValid()) {
                Bitmap topLayerBitmap = topLayer.getBitmap();
                // Identity check: after refreshBuffer the top layer's bitmap should be the buffer;
                // when it is not, drawLayer renders the top layer into the buffer again.
                if (buffer != topLayer.getBitmap()) {
                    AppLog.error(tag, "mBitmapBuffer != top.getLayer()");
                    drawLayer(topLayer);
                }
                Canvas layerCanvas = new Canvas(topLayerBitmap);
                // Clipping keeps the content's drawing inside bound, the same area copied to
                // canvas below.
                if(bound != null) {
                    layerCanvas.clipRect(bound.left, bound.top, bound.right, bound.bottom);
                }
                topLayer.content.draw(layerCanvas, bound);
                canvas.drawBitmap(topLayerBitmap, bound, bound, paint);
            }else{
                topLayer.content.draw(canvas,bound);
            }
        }
    }

    //生成当前图像的一个bitmap
    public Bitmap exportBitmap(Rect dest){
        Bitmap bitmap = Bitmap.createBitmap(bound.width(),bound.height(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas,new Rect(0,0,bound.width(),bound.height()));
        int transparentColor = MySelectRegionView.getBkColor();
        if(dest != null) {
            MySelectRegionView.nativeClearDupDraw(bitmap, dest.left, dest.top, dest.width(), dest.height(), true,
                    Color.red(transparentColor),
                    Color.green(transparentColor),
                    Color.blue(transparentColor),
                    Color.alpha(transparentColor));
        }else{
            MySelectRegionView.nativeClearDupDraw(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), true,
                    Color.red(transparentColor),
                    Color.green(transparentColor),
                    Color.blue(transparentColor),
                    Color.alpha(transparentColor));
            //没有指定区域时返回整张图像
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap,dest.left,dest.top,dest.width(),dest.height());
        bitmap.recycle();
        return result;
    }

    public Rect getBound() {
        return bound;
    }

    /**
     * Returns the union of every layer's rect, clipped to (0,0,width,height) of bound, or an empty
     * Rect when there are no layers.
     */
    public Rect getLayersBounds(){
        if(layers.size() > 0) {
            Rect result = new Rect();
            for(Layer2 l : layers){
                result.union(l.content.getRect());
            }
            result.intersect(new Rect(0,0,bound.width(),bound.height()));
            return result;
        }else{
            return new Rect();
        }
    }

    public ArrayList<Layer2> getLayers(){
        return layers;
    }

    //所有图层的图像边界
    public Rect getLayersContentBounds(){
        if(layers.size() > 0) {
            Rect result = new Rect();
            for(Layer2 l : layers){
                result.union(l.content.getContentRect());
            }
            result.intersect(new Rect(0,0,bound.width(),bound.height()));
            return result;
        }else{
            return new Rect();
        }
    }

    /**
     * Once a layer accepts ACTION_DOWN, it receives the whole gesture. A DOWN is tested from the
     * top layer downward, and only the first layer whose rect contains the point is asked; if it
     * declines, lower layers are not tried and false is returned. Other events with no active
     * layer return false.
     */
    public boolean dispatchTouchEvent(MotionEvent ev){

        if(activeLayer != null){
            final boolean result = activeLayer.content.handleTouch(ev);
            if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
                activeLayer = null;
            }
            return result;
        }

        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            final int x = (int)ev.getX();
            final int y = (int)ev.getY();
            //从顶部开始找到第一个接受点击事件的图层
            for(int i = layers.size() - 1;i >= 0;i--){
                final Layer2 layer = layers.get(i);
                if(layer.content.getRect().contains(x,y)){
                    boolean result = layer.content.handleTouch(ev);
                    if(result){
                        activeLayer = layer;
                    }else{
                        activeLayer = null;
                    }
                    return result;
                }
            }
            activeLayer = null;
        }
        return false;
    }

    public boolean isEmpty(){
        return layers.isEmpty();
    }

    //一个状态，表示上一次最新提交后到现在有没有发生了数据变化
    public boolean hasPendingChanges(){
        // True when dirty is set or when any layer's content reports hasContent; reset clears only
        // the flag.
        if(dirty){
            return true;
        }else{
            for(Layer2 l : layers){
                if(l.content.hasContent()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the top layer and returns its content, or null when there are no layers. The buffer
     * is cleared first; if a layer remains, drawLayer renders it into the buffer so it becomes the
     * live top again. dirty is set even when nothing is removed.
     */
    public LayerContent undo(){
        dirty = true;
        refreshBuffer();
        buffer.eraseColor(Color.TRANSPARENT);
        if(layers.size() > 0){
            LayerContent needUndo = layers.get(layers.size() - 1).content;
            layers.remove(layers.size() - 1);
            if(layers.size() > 0){
                //重绘显示最后那个图层
                Layer2 last = layers.get(layers.size() - 1);
                drawLayer(last);
            }
            return needUndo;
        }else{
            return null;
        }
    }

    public void addLayer(LayerContent content){
        dirty = true;
        // Needs a non-empty bound. The old top is cropped to disk, which frees the buffer for the
        // new layer; the new layer takes the buffer as its bitmap after it is cleared.
        Preconditions.checkState(bound != null && bound.width() > 0 && bound.height() > 0,"mBound is empty");
        refreshBuffer();
        if(!isEmpty()){
            Layer2 lastLayer = layers.get(layers.size() - 1);
            //保存到磁盘
            cacheLayer(lastLayer);
            // A layer with an empty rect, or one that never had a bitmap, has no reference left.
            // It is dropped, so adding to [A, B] where B has an empty rect gives [A, new].
            if(Layer2.getBitmapRef(lastLayer) == null){
                //说明上一个图层没有绘制任何内容，删除之
                layers.remove(layers.size() - 1);
            }
            Layer2 layer = new Layer2();
            layer.content = content;
            layer.setBitmap(buffer,false);
            buffer.eraseColor(Color.TRANSPARENT);
            layers.add(layer);
        }else{
            //没有上一个可以依靠的图层，直接利用当前用作底板图层
            Layer2 layer = new Layer2();
            layer.content = content;
            layer.setBitmap(buffer,false);
            buffer.eraseColor(Color.TRANSPARENT);
            layers.add(layer);
        }
    }

    //删除一个内容
    public boolean removeLayer(LayerContent content){
        // Removing the top goes through undo, so the buffer is rebuilt. A lower layer is simply
        // taken out of the list, because draw reads lower layers from their own bitmaps. Matching
        // is by reference and stops at the first match; false when nothing matches, though dirty
        // is already set.
        dirty = true;
        if(content == getTopLayerContent()){
            //当成undo处理
            undo();
            return true;
        }else{
            for(int i = 0;i < layers.size();i++){
                if(layers.get(i).content == content){
                    layers.remove(i);
                    return true;
                }
            }
            return false;
        }
    }

    //重置所有图层
    public void reset(){
        // Clears dirty and resets every content; the layers and their bitmaps stay in the list.
        dirty = false;
        for(Layer2 content : layers){
            content.content.reset();
        }
    }

    /**
     * Rebuilds the buffer when it is missing, recycled, or no longer the top layer's bitmap, for
     * example after onImageReleased replaced the top's bitmap with a cropped copy. The buffer is
     * re-obtained for bound and cleared. A valid top layer is then repainted from its stored
     * bitmap or its content and takes the buffer as its bitmap.
     */
    public void refreshBuffer(){
        if(buffer == null || buffer.isRecycled() ||
                (layers.size() >0 && layers.get(layers.size() -1).getBitmap() != buffer)) {
            if (bound != null && !bound.isEmpty()) {
                resizeBuffer(bound);
            }
            buffer.eraseColor(Color.TRANSPARENT);
            if(layers.size() > 0) {
                LayerContent content = layers.get(layers.size() - 1).content;
                if(layers.size() > 0) {
                    Layer2 layer2 = layers.get(layers.size() - 1);
                    if(layer2.content.isValid()) {
                        Canvas canvas = new Canvas(buffer);
                        Bitmap bitmap = layer2.getBitmap();
                        if (bitmap != null) {
                            canvas.drawBitmap(bitmap
                                    , new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight())
                                    , layer2.content.getRect(), null);
                        } else {
                            layer2.content.draw(canvas, new Rect(0, 0, bound.width(), bound.height()));
                        }
                        layer2.setBitmap(buffer, false);
                    }
                }
            }
        }
    }

    public void setBound(Rect bound) {
        // An equal bound is ignored. Otherwise dirty is set and the buffer is re-obtained at the
        // new size.
        if(this.bound != null && this.bound.equals(bound)){
            //大小相同不用处理了
            return;
        }
        dirty = true;
        resizeBuffer(bound);
    }

    /**
     * Stores bound even when it is empty. The buffer is replaced only for a positive size;
     * otherwise the previous buffer is kept.
     */
    public void resizeBuffer(Rect bound){
        this.bound = bound;
        if(bound != null && bound.width() > 0 && this.bound.height() > 0){
            this.buffer = BitmapCache.getInstance().obtain(this,bound.width(),bound.height());
        }
    }

    public void markDirty(){
        dirty = true;
    }

    public LayerContent getTopLayerContent(){
        if(layers.size() > 0){
            return layers.get(layers.size() - 1).content;
        }else{
            return null;
        }
    }

    /**
     * Moves every content by the same offset and passes reset through to each move.
     */
    public void offsetLayers(float offsetX, float offsetY, boolean reset){
        for(Layer2 content : layers){
            content.content.move(offsetX, offsetY, reset);
        }
    }
}
