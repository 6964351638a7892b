/*
 * Draws the text of an editable text model one character at a time. A character's position comes
 * from the document's CharInfo list, and its percentage range along the text picks the text-range
 * entries that act on it. The entries are attached to this layer through addEntry, either from the
 * model's text properties at construction or later. Each draw pass sets up both paints from the
 * document. For every visible character it builds a matrix from the parent matrix, the text
 * origin, tracking, line spacing and the entries' 2D transform. It then draws the stroke and the
 * fill in the order the document asks for.
 */
package com.airbnb.lottie.model.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Pair;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.sellelix.CharInfo;
import com.badlogic.gdx.math.Matrix4;
import com.elrirel.data.MySize;
import com.elrirel.utils.CancelFlag;

import java.util.List;

import animatable.AnimatableTextProperties;
import app.layer.LayerEntry;
import app.layer.LayerList;
import app.layer.LayerMatch;
import app.lorrelin.BitmapPool;
import cube.Layer3DRenderer;

/**
 * Draws a text layer ({@link EditableTextLayerModel}): the characters of its document where the layout put them, each
 * through the text ranges (entries) that cover it. The topmost active entry of each kind gives the
 * character's fill colour, stroke colour and width, tracking, line spacing, opacity and shader, and
 * the entries' transforms move, rotate, skew and scale it.
 */
public class BaseTextLayer extends BaseLayer {
    /**
     * The model cast to EditableTextLayerModel; the constructor fails for any other
     * TextLayerModel.
     */
    public final EditableTextLayerModel textModel;
    /** The entries of the text ranges, bottom first. */
    public final LayerList entries = new LayerList();
    /**
     * These paints are reused for every character, so each draw overwrites their colour, alpha,
     * shader and width.
     */
    public final Paint fillTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The bounds of the laid out text, in the document's space. */
    public final RectF contentBounds = new RectF();

    public BaseTextLayer(TextLayerModel layerModel) {
        super(layerModel);
        textModel = (EditableTextLayerModel) layerModel;
        fillTextPaint.setStyle(Paint.Style.FILL);
        strokeTextPaint.setStyle(Paint.Style.STROKE);
        // The bounds are set before any entry is added; every change of bounds or entries
        // invalidates the drawable.
        updateContentBounds();
        List<AnimatableTextProperties> properties = textModel.getTextProperties();
        if (properties != null) {
            // The loop locks the list itself, so it does not interleave with other code that holds
            // the same lock while changing the properties.
            synchronized (properties) {
                for (AnimatableTextProperties p : properties) {
                    addEntry(p.toTextRange());
                }
            }
        }
    }

    /** The text layer model drawn. */
    public EditableTextLayerModel getTextModel() {
        return textModel;
    }

    /** Adds text properties to the layer and returns their entry. */
    public LayerEntry addTextProperties(AnimatableTextProperties properties) {
        // This hands the properties to the model and returns its entry; it does not add the entry
        // to entries here.
        return textModel.addAnimatable(properties);
    }

    /** Makes the entry of text properties by adding them to the layer. */
    public LayerEntry createEntry(AnimatableTextProperties properties) {
        return addTextProperties(properties);
    }

    /** The first frame of the text layer. */
    public long getTextStartFrame() {
        return textModel.getStartFrame();
    }

    public LottieDrawable getDrawable() {
        return composition.drawable;
    }

    /** Puts a newly laid out document on the layer (the characters where the text host's layout puts them). */
    public void updateDocument(DocumentData documentData) {
        if (composition.getTextCallback() != null) {
            // Character positions from the host's layout replace the document's own before the
            // model takes the document.
            documentData.setFullTextPos(composition.getTextCallback().getCharInfos());
        }
        textModel.applyDocumentData(documentData);
        // The bounds are measured after the model holds the new document, because they are read
        // back from it.
        updateContentBounds();
    }

    /** The document shown now. */
    public DocumentData getDocumentData() {
        return textModel.getDocumentData();
    }

    /** The bounds of the laid out text. */
    public RectF getContentBounds() {
        return contentBounds;
    }

    /** Measures the text bounds again from the document. */
    public void updateContentBounds() {
        DocumentData documentData = getDocumentData();
        if (documentData != null) {
            // The document's integer Rect is widened into the float bounds; with no document the
            // bounds become empty.
            contentBounds.set(documentData.getBound());
        } else {
            contentBounds.setEmpty();
        }
        invalidateDrawable();
    }

    /** The entry of the text properties with the id (null for none). */
    public LayerEntry findEntry(long id) {
        return entries.findLayerById(id);
    }

    /** Takes an entry: its animations now follow this layer. */
    public void addEntry(LayerEntry entry) {
        if (entry == null) {
            return;
        }
        // The entry is attached before it is added, so it is bound to this layer once it is in the
        // list.
        entry.attachTo(this);
        entries.addLayer(entry);
        invalidateDrawable();
    }

    /** Drops the entry of the text properties with the id. */
    public void removeEntry(long id) {
        // An unknown id removes nothing and does not invalidate.
        LayerEntry entry = entries.removeLayerById(id);
        if (entry != null) {
            entry.detach();
            invalidateDrawable();
        }
    }

    /** Where the entry stands among the entries (bottom 0), -1 if it is not one. */
    public int indexOfEntry(LayerEntry entry) {
        return entries.indexOfLayer(entry);
    }

    @Override
    public void drawContent(Canvas canvas, Bitmap bitmap, Matrix parentMatrix, int parentAlpha, CancelFlag flag) {
        DocumentData doc = getDocumentData();
        // An empty document draws nothing and leaves the canvas untouched.
        if (doc == null || doc.text == null || doc.text.isEmpty()) {
            return;
        }
        List<CharInfo> chars = doc.getFullTextPos();
        int length = doc.text.length();
        Rect bound = doc.getBound();
        setupPaint(fillTextPaint, doc);
        setupPaint(strokeTextPaint, doc);
        int lineStart = 0;
        int line = -1;
        // The loop stops at the shorter of the position list and the text, so a mismatch between
        // them never indexes past either one.
        for (int i = 0; i < chars.size() && i < length; i++) {
            // Cancelling stops mid-line and leaves the characters already drawn on the canvas.
            if (flag != null && flag.isCancelled()) {
                return;
            }
            CharInfo ci = chars.get(i);
            // lineStart is the index of the first character on the current line, so the tracking
            // offset restarts at each line.
            if (ci.lineno != line) {
                line = ci.lineno;
                lineStart = i;
            }
            // A CharInfo may carry its own characters to draw in place of the text's character at
            // i.
            char[] cs = ci.tempChar != null ? ci.tempChar : new char[]{doc.text.charAt(i)};
            // Whitespace is not drawn, but it still counts toward the tracking offset of later
            // characters on the line.
            if (cs.length == 0 || Character.isWhitespace(cs[0])) {
                continue;
            }
            // A stored percentage range wins; without one, the range is derived from the
            // character's index over the text length.
            Pair<Integer, Integer> percent = doc.index2percentagerange.get(i);
            int from = percent != null ? percent.first : EditableTextLayerModel.toPercent(i, length);
            int to = percent != null ? percent.second : EditableTextLayerModel.toPercent(i + 1, length);
            // The entries are evaluated for this character's part bounds, index and range; the
            // match carries the 2D transform and the sources read below.
            LayerMatch match = entries.applyTransforms(doc, doc.getPartBound(i, i + 1), i, length, from, to, null);

            // A value no entry supplies falls back to the document's colour or width. The neutral
            // defaults are no tracking, no extra line spacing, opacity 255 and no shader.
            int fillColor = match.anchorSource != null ? match.anchorSource.getCurrentValue() : doc.fillColor;
            int strokeColor = match.maskSource != null ? match.maskSource.getCurrentValue() : doc.strokeColor;
            float strokeWidth = match.opacitySource != null ? match.opacitySource.getCurrentValue() : doc.strokeWidth;
            float tracking = match.scaleSource != null ? match.scaleSource.getCurrentValue() : 0;
            PointF space = match.filterSource != null ? match.filterSource.getCurrentValue() : null;
            int opacity = match.rotationSource != null ? match.rotationSource.getCurrentValue() : 255;
            Shader shader = match.effectSource != null ? match.effectSource.getCurrentValue() : null;
            // The opacity is clamped to 0..255 and then scaled by the parent alpha. For example,
            // opacity 128 with parentAlpha 128 gives round(0.502 * 128) = 64. A result of 0 skips
            // the character entirely.
            int alpha = Math.round(Math.max(0, Math.min(255, opacity)) / 255f * parentAlpha);
            if (alpha <= 0) {
                continue;
            }

            // Each character gets a fresh copy of the parent matrix, so one character's offsets
            // never carry into the next.
            Matrix matrix = new Matrix(parentMatrix);
            // the layer's space starts at the text's top left
            matrix.preTranslate(-bound.left + tracking * (i - lineStart), -bound.top + (space != null ? space.y * ci.lineno : 0));
            matrix.preConcat(match.transform2d);
            // Saving and restoring per character keeps the concatenated matrix from leaking into
            // the next character or the caller.
            int save = canvas.save();
            canvas.concat(matrix);
            float x = ci.rc.left;
            float y = ci.baseline;
            // A stroke is drawn only with a positive width and a colour that is not fully
            // transparent.
            boolean stroke = strokeWidth > 0 && Color.alpha(strokeColor) > 0;
            // Without strokeOverFill, the stroke goes under the fill; with it, the stroke goes on
            // top.
            if (stroke && !doc.strokeOverFill) {
                drawStroke(canvas, cs, x, y, strokeColor, strokeWidth, alpha);
            }
            // The shader is set on every character, so a null shader clears the one left by the
            // previous character.
            fillTextPaint.setShader(shader);
            fillTextPaint.setColor(fillColor);
            // The paint's alpha combines the colour's own alpha with the character alpha. For
            // example, colour alpha 255 and alpha 64 give 64; setAlpha comes after setColor
            // because setColor replaces the alpha.
            fillTextPaint.setAlpha(Math.round(Color.alpha(fillColor) / 255f * alpha));
            canvas.drawText(cs, 0, cs.length, x, y, fillTextPaint);
            if (stroke && doc.strokeOverFill) {
                drawStroke(canvas, cs, x, y, strokeColor, strokeWidth, alpha);
            }
            canvas.restoreToCount(save);
        }
    }

    private void drawStroke(Canvas canvas, char[] cs, float x, float y, int color, float width, int alpha) {
        strokeTextPaint.setColor(color);
        strokeTextPaint.setAlpha(Math.round(Color.alpha(color) / 255f * alpha));
        strokeTextPaint.setStrokeWidth(width);
        canvas.drawText(cs, 0, cs.length, x, y, strokeTextPaint);
    }

    private void setupPaint(Paint paint, DocumentData doc) {
        // Size, typeface and flags come from the document on every draw, so a document change
        // shows on the next frame.
        paint.setTextSize(doc.size);
        paint.setTypeface(doc.getFont(composition.context));
        doc.setPaintFlag(paint, textModel.isAntiAliased());
    }

    @Override
    public Bitmap renderContent(Layer3DRenderer renderer, MySize size, Canvas canvas, Bitmap bitmap, Matrix parentMatrix, Matrix4 parentMatrix4) {
        // The bitmap is cleared first and drawn with an identity matrix at full alpha. The
        // returned copy is cropped to the requested size, but never past the bitmap's own edges.
        bitmap.eraseColor(Color.TRANSPARENT);
        drawContent(canvas, bitmap, new Matrix(), 255, CancelFlag.DEFAULT);
        return Bitmap.createBitmap(bitmap, 0, 0, Math.min(size.width, bitmap.getWidth()), Math.min(size.height, bitmap.getHeight()));
    }

    @Override
    public Bitmap createContentBitmap(int width, int height) {
        // The bitmap comes from BitmapPool and is drawn with an identity matrix at full alpha
        // before it is downscaled.
        Bitmap bmp = BitmapPool.obtainArgb8888(width, height);
        drawContent(new Canvas(bmp), bmp, new Matrix(), 255, CancelFlag.DEFAULT);
        return BaseLayer.downscaleBitmap(bmp, true);
    }
}
