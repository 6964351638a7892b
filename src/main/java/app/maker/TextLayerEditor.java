/*
 * Holds text styling (size, font info, fill and stroke colours, stroke width and gradient) in a
 * DocumentData and mirrors it onto a Lottie text layer through an AnimatableTextProperties added
 * to that layer's text model. The colour and stroke setters update document and push the value to
 * the layer only once attachLayer has supplied both layer and textSource. attachLayer replays
 * fill, stroke and gradient, so values set before attaching still take effect. release takes the
 * animatable off the layer and drops the gradient.
 */
package app.maker;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.model.layer.BaseTextLayer;
import com.airbnb.lottie.model.layer.EditableTextLayerModel;
import com.elrirel.data.maker_entity.FontNameAndPath;

import animatable.AnimatableTextProperties;

import app.animation.TextureAnimation;
import app.graphics.GradientState;

import com.elrirel.utils.DeviceUtils2;

public class TextLayerEditor {
    /**
     * Given in density-independent units; the constructor scales it, so density 2 gives 30 pixels
     * for all four coordinates of box.
     */
    public final int padding = 15;
    public BaseTextLayer layer; //文字所属层级
    public AnimatableTextProperties textSource;
    public GradientState path;
    public DocumentData document;

    public RectF box; //文字框
    public TextureAnimation font; //font

    public int mode = 0;
    public TextLayerEditor() {
        document = new DocumentData();
        int padding = (int)(this.padding * DeviceUtils2.getDefaultDensity());
        box = new RectF(padding, padding, padding, padding);
        // Default size 16 scaled by density, so density 2 gives 32.
        document.size = 16 * DeviceUtils2.getDefaultDensity();
        document.fontInfo = FontNameAndPath.createDefaultBold();
    }

    public void release() {
        // Removes this editor's animatable from the layer but keeps layer and textSource, so later
        // setters still write to a textSource that is no longer on the model.
        if (layer != null && textSource != null) {
            layer.getTextModel().removeAnimatable(textSource.getId());
        }
        path = null;
    }

    public GradientState getPath() {
        return path;
    }

    public int getStrokeColor() {
        return document.strokeColor;
    }

    public float getStrokeWidth() {
        return document.strokeWidth;
    }

    public int getTextAlign() {
        return document.textAlign;
    }

    public int getFillColor() {
        return document.fillColor;
    }

    public EditableTextLayerModel getTextProperties() {
        return layer.getTextModel();
    }

    public TextureAnimation getFont() {
        return font;
    }

    public void attachLayer(BaseTextLayer layer) {
        // The animatable is taken off the previous layer first, so that layer does not keep
        // styling from this editor.
        if (this.layer != null && textSource != null) {
            this.layer.getTextModel().removeAnimatable(textSource.getId());
        }
        this.layer = layer;

        textSource = new AnimatableTextProperties(layer.getTextModel());
        EditableTextLayerModel tp = layer.getTextModel();
        tp.addAnimatable(textSource);
        tp.setFillColor(textSource, document.fillColor);

        // Stroke colour and width are pushed only when the width is positive.
        if (document.strokeWidth > 0) {
            tp.setStrokeColor(textSource, document.strokeColor);
            tp.setStrokeWidth(textSource, document.strokeWidth);
        }

        // Re-applies a gradient set before attaching, which setPath could not push then because no
        // layer was present.
        if (path != null) {
            setPath(path);
        }
    }

    public void setPath(GradientState path) {
        if (path != null) {
            // The stored gradient is a copy, so later edits by the caller do not change it. A null
            // argument calls release, which also removes the animatable from the layer rather than
            // only clearing the gradient.
            this.path = new GradientState(path);
            if (layer != null && textSource != null) {
                layer.getTextModel().setGradient(textSource, this.path.toGradientColor(), 0L);

                // Start and end points are read only after the bounds have been set to the 0..1
                // square, and then passed to the text model.
                this.path.setRectBounds(new RectF(0, 0, 1, 1));
                PointF start = this.path.getStartPoint();
                PointF end = this.path.getEndPoint();

                layer.getTextModel().setStartPoint(textSource, start);
                layer.getTextModel().setEndPoint(textSource, end);
            }
        } else {
            release();
        }
    }

    public void setStrokeColor(int color) {
        document.strokeColor = color;
        if (layer != null && textSource != null) {
            getTextProperties().setStrokeColor(textSource, document.strokeColor);
        }
    }

    public void setStrokeWidth(float strokeWidth) {
        document.strokeWidth = strokeWidth;
        if (layer != null && textSource != null) {
            getTextProperties().setStrokeWidth(textSource, document.strokeWidth);
        }
    }

    public void setText(String text) {
        // Only document changes; the text is not pushed to the attached layer.
        document.setText(text);
    }

    public void setFillColor(int color) {
        document.fillColor = color;
        if (layer != null && textSource != null) {
            getTextProperties().setFillColor(textSource, document.fillColor);
        }
    }

    public void setFont(TextureAnimation font) {
        this.font = font;
        // Changing the font calls release, which removes the animatable from the layer and clears
        // the gradient.
        release();
    }
}
