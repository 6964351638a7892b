/*
 * A layer type that draws and renders nothing: drawContent leaves the canvas untouched, and
 * renderContent, obtainCachedNode and createContentBitmap each return null, so callers of these
 * overrides get no bitmap or node from it.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.airbnb.lottie.model.DrawState;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.badlogic.gdx.math.Matrix4;
import com.elrirel.data.MySize;
import com.elrirel.utils.CancelFlag;

import cube.Image2DModel;
import cube.Layer3DRenderer;
import cube.ModelContainer;

public class EmptyLayer extends BaseLayer {
    public EmptyLayer(Layer layerModel) {
        super(layerModel);
    }

    /**
     * The body is empty, so the alpha and cancel flag are ignored and nothing is painted.
     */
    @Override
    public void drawContent(Canvas canvas, Bitmap bk, Matrix matrix, int alpha, CancelFlag flag) {

    }

    @Override
    public Bitmap renderContent(Layer3DRenderer renderer, MySize blob, Canvas canvas, Bitmap backgroundBitmap, Matrix parentMatrix, Matrix4 gdx) {
        return null;
    }

    @Override
    public Image2DModel obtainCachedNode(DrawState ds, Layer3DRenderer renderer, ModelContainer container, Matrix viewMatrix, Matrix4 gdx) {
        return null;
    }

    @Override
    public Bitmap createContentBitmap(int parentWidth, int parentHeight) {
        return null;
    }
}
