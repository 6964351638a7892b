package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.DrawState;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.AdjustmentLayer;
import com.badlogic.gdx.math.Matrix4;
import com.google.android.filament.Texture;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;

import java.util.List;

import animation.keyframe.BaseKeyframeAnimation;
import app.lorrelin.BitmapPool;
import callback.ResultCallback;
import cube.Layer3DRenderer;
import cube.ModelContainer;
import cube.RenderUtils;
import cube.TextureCache;

public class AdjustLayer extends BaseLayer {
    public Bitmap cachedBitmap;
    public final Rect bounds = new Rect();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    @Nullable
    public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilter;
    public Texture texture;

    public AdjustLayer(Layer layerModel) {
        super(layerModel);
    }

    /**
     * Draws the bitmap left by setCachedBitmap once, then returns it to the pool and clears the
     * field. A second draw without a new cache only logs an error.
     */
    @Override
    public void drawContent(Canvas canvas, Bitmap backgroundBitmap, Matrix matrix, int parentAlpha, CancelFlag flag) {
        if (flag.isCancelled()) {
            return;
        }

        if (cachedBitmap != null) {
            paint.setAlpha(parentAlpha);

            if (colorFilter != null) {
                paint.setColorFilter(colorFilter.getValue());
            }

            AppLog.error("BaseLayer", "Progress:%f,frame:%d,alpha:%d", layerProgress, composition.getFrameForProgress(layerProgress), parentAlpha);

            canvas.drawBitmap(cachedBitmap, matrix, paint);
            // The bitmap is pooled and must not be used after recycling, so the field is nulled
            // right away.
            BitmapPool.recycle(cachedBitmap);
            cachedBitmap = null;
        } else {
            AppLog.error("BaseLayer", "prelayerscontent of adjust layer is null ");
        }
    }

    /**
     * Renders the children into the renderer's model container and returns a new pooled bitmap
     * sized composition.getWidth() by composition.getHeight(). The caller owns that bitmap. With no children it returns the shared
     * placeholder, which must not be recycled.
     */
    @Override
    public Bitmap renderContent(Layer3DRenderer renderer, MySize blob, Canvas canvas, Bitmap backgroundBitmap, Matrix parentMatrix, Matrix4 gdx) {
        List<Layer> list = ((AdjustmentLayer) layerModel).getControlLayers();
        if (list.size() < 1) {
            AppLog.error("BaseLayer", "children of adjust is 0");
            return BitmapPool.placeholder;
        }

        ModelContainer container = renderer.getModelPool();
        // Children are walked from last to first, so the last child is submitted to the container
        // first.
        for (int i = list.size() - 1; i >= 0; i--) {
            Layer layer = list.get(i);
            DrawState state = DrawState.redrawAll(layer);
            BaseLayer l = composition.findBaseLayer(layer);
            if (l.isLayerVisible() && l.isInFrameRange()) {
                // The background is cleared to transparent before each child so that nothing from
                // an earlier child leaks into the next one's input.
                backgroundBitmap.eraseColor(Color.argb(0, 255, 255, 255));
                l.drawNode(state, renderer, container, canvas, backgroundBitmap, BitmapUtils.matrix, BitmapUtils.matrix4, 255);
            }
        }

        Bitmap bmpTmp = BitmapPool.obtainArgb8888(composition.getWidth(), composition.getHeight());

        // A render failure is only logged. The bitmap is still returned, with whatever content it
        // holds.
        if (!renderer.renderToBitmap(container, bmpTmp, CancelFlag.DEFAULT)) {
            AppLog.error("BaseLayer", "failed to render adjust layer");
        }

        return bmpTmp;
    }

    @Override
    public Bitmap createContentBitmap(int parentWidth, int parentHeight) {
        return null;
    }

    /**
     * Recreates the texture only when it is missing or its size differs from composition.getSize(). On each
     * recreation, a listener is registered that releases the texture through the renderer's
     * callback. This method always returns true.
     */
    public boolean prepareTexture(Layer3DRenderer renderer) {
        MySize size = composition.getSize();
        if (texture == null || texture.getWidth(0) != size.width || texture.getHeight(0) != size.height) {
            if (texture != null) {
                TextureCache.instance.get().release(texture, renderer.engine);
            }

            texture = RenderUtils.createMaskTexture(size.width, size.height, renderer.engine, true);
            // release the texture once the renderer is done with it
            renderer.addListener(new ResultCallback<Layer3DRenderer>() {
                @Override
                public void onResult(Layer3DRenderer res) {
                    if (texture != null) {
                        TextureCache.instance.get().release(texture, res.engine);
                        texture = null;
                    }
                }
            });
        }

        return true;
    }

    /**
     * A different previous bitmap goes back to the pool. Passing the same bitmap again keeps it. A
     * null argument throws when its size is read.
     */
    public void setCachedBitmap(Bitmap cachedBitmap) {
        if (this.cachedBitmap != null && this.cachedBitmap != cachedBitmap) {
            BitmapPool.recycle(this.cachedBitmap);
        }

        this.cachedBitmap = cachedBitmap;
        bounds.set(0, 0, cachedBitmap.getWidth(), this.cachedBitmap.getHeight());
    }

    /**
     * Frees the texture when hasNonAdjustLayers() is false or hasMaskOrParent(true) fails. Otherwise it draws the layer into a
     * fresh pooled bitmap and uploads it to the texture.
     */
    public void updateCache(Layer3DRenderer renderer) {
        if (!((AdjustmentLayer) layerModel).hasNonAdjustLayers()) {
            if (texture != null) {
                TextureCache.instance.get().release(texture, renderer.engine);
                texture = null;
            }
        } else if (hasMaskOrParent(true)) {
            MySize size = composition.getSize();
            Bitmap bitmap = BitmapPool.obtainArgb8888(size.width, size.height);
            Canvas canvas = new Canvas(bitmap);
            // The texture must exist at the current size before the upload below.
            prepareTexture(renderer);
            drawLayerContent(canvas, bitmap, BitmapUtils.matrix, false);
            RenderUtils.uploadBitmap(renderer.engine, texture, bitmap);
        } else if (texture != null) {
            TextureCache.instance.get().release(texture, renderer.engine);
            texture = null;
        }
    }

    //region render method for adjust layer
    @Override
    public boolean drawNode(DrawState ds, Layer3DRenderer renderer, ModelContainer container, Canvas canvas, Bitmap bkBmp, Matrix ts, Matrix4 gdxM, int alpha) {
        AdjustmentLayer layer = (AdjustmentLayer) layerModel;

        // Delegates to the base render only when isHideSubLayers() and hasEffects() both hold. Otherwise it does
        // nothing and still reports true.
        if (layer.isHideSubLayers() && hasEffects()) {
            return super.drawNode(ds, renderer, container, canvas, bkBmp, ts, gdxM, alpha);
        }

        return true;
    }
    //endregion
}
