/*
 * Draws a text item's text into a region of a caller's canvas. It fills the background, fits the
 * font size to the padded area and draws an outline stroke. The fill is then drawn as one plain
 * layout or, when the owner has gradient colours, line by line with a vertical gradient shader.
 * Only a weak reference to the TextViewItem is held, and drawing returns -1 once that owner is
 * gone; all paints are rebuilt on every draw.
 */
package app.gif.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import com.elrirel.data.MySize;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.ui.AutoResizeTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.editor.TextLayoutUtils;
import app.graphics.GradientState;
import layout.maker.TextViewItem;
import model.CollectionElement;
import model.Frame;

public class TextFrame extends RenderItem implements Frame {

    public Map<String, Integer> valueMap = new HashMap<>();
    public int counter = 0;
    public WeakReference<TextViewItem> ownerRef;
    public Context appContext;

    public TextFrame(TextViewItem textView, Context context) {
        super(textView, Md5Utils.randomMd5(), 0, new MySize(textView.getWidth2(), textView.getWidth2()), 0, 0);
        this.ownerRef = new WeakReference<>(textView);
        this.appContext = context.getApplicationContext();
    }

    @Override
    public int getHeight() {
        if (ownerRef.get() != null) {
            return ownerRef.get().getHeight2();
        }
        return 0;
    }

    @Override
    public int drawWithBackground(Canvas canvas, Bitmap background, Rect rect, Matrix matrix) {
        TextViewItem textViewItem = ownerRef.get();
        if (textViewItem == null) {
            return -1;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setTypeface(ownerRef.get().getFontInfo().getTypeFace(appContext));
        textPaint.setTextSize(ownerRef.get().getTextSize());
        textPaint.setColor(textViewItem.getAlpha2());
        textPaint.bgColor = textViewItem.getBackgroundColor();
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        Paint bgPaint = new Paint();
        bgPaint.setColor(textViewItem.getBackgroundColor());
        bgPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, bgPaint);

        // Shifts by half the rect size before the caller's matrix applies, and changes that matrix
        // object itself.
        matrix.preTranslate(-rect.width()/2, -rect.height()/2);
        canvas.setMatrix(matrix);

        Rect drawingRect = ownerRef.get().getDrawingBounds();
        RectF bounds = ownerRef.get().getTextPadding();
        // Padding is in the owner's drawing-bound units and is scaled to this rect, e.g. a
        // 200-wide rect over 100-wide bounds turns a left padding of 5 into 10.
        float scalex = ((float) rect.width())/drawingRect.width();
        float scaley = ((float) rect.height())/drawingRect.height();

        float pl = bounds.left * scalex;
        float pt = bounds.top * scaley;
        float pr = bounds.right * scalex;
        float pb = bounds.bottom * scaley;

        int tw = (int) (rect.width() - pl - pr);
        int th = (int) (rect.height() - pt - pb);

        canvas.translate(pl, pt);

        Layout layout = ownerRef.get().getLayout();
        // The font size is fitted to the inner area tw by th that is left after padding.
        float textSize = TextLayoutUtils.fitTextLayout(layout, ownerRef.get().getTextSize(),
                ownerRef.get().getFontInfo().getTypeFace(appContext), ownerRef.get().getText(),
                ownerRef.get().getTextAlign(),
                new Rect(0, 0, tw, th)).fontSize;
        textPaint.setTextSize(textSize);

        Layout.Alignment alignment;
        // textAlign 1 centres, 3 uses normal alignment, and any other value uses the opposite
        // alignment.
        if (textViewItem.getTextAlign() == 1) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (textViewItem.getTextAlign() == 3) {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        } else {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        // 绘制描边
        TextPaint textPaintClone = new TextPaint(textPaint);
        textPaintClone.setStyle(Paint.Style.STROKE);
        textPaintClone.setStrokeJoin(Paint.Join.ROUND);
        textPaintClone.setColor(textViewItem.getOutlineColor());
        // Stroke width follows the fitted font size, e.g. width 4 at original size 40 becomes 2
        // when the text is fitted to 20. The outline is drawn first so the fill covers its inner
        // half.
        textPaintClone.setStrokeWidth(textViewItem.getOutlineWidth() * textSize / ownerRef.get().getTextSize());
        DynamicLayout dl = new DynamicLayout(textViewItem.getText(), textPaintClone, rect.width(),
                alignment, 1f, 0, true);
        dl.draw(canvas);

        final GradientState mGradientState = textViewItem.getTextEffect();
        // Without gradient colours the fill is one plain layout drawn over the outline, and the
        // method returns here.
        if (mGradientState == null || mGradientState.colors == null) {
            DynamicLayout plainLayout = new DynamicLayout(textViewItem.getText(), textPaint, rect.width(),
                    alignment, 1f, 0, true);
            plainLayout.draw(canvas);
            return 0;
        }

        // 绘制字体
        textPaint.setColor(0xff000000);
        final Layout layout2;
        final int lines;
        // Line breaks come from the owner's layout when it has one, otherwise from the outline
        // layout.
        if (layout != null) {
            layout2 = layout;
            lines = layout2.getLineCount();
        } else {
            layout2 = dl;
            lines = dl.getLineCount();
        }
        final Paint.FontMetrics fm = textPaint.getFontMetrics();
        final int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
        int hh = 0;
        for (int i = 0; i < lines; i++) {

            String line = AutoResizeTextView.getLineText(layout2, textViewItem.getText(), i);
            // Line breaks are stripped only from lines longer than one character.
            if (line.length() > 1) {
                line = line.replaceAll("\r|\n", "");
            }
            DynamicLayout dl3 = new DynamicLayout(line, textPaint, rect.width(), alignment, 1f, 0, true);
            // This first layout only measures the baseline. The gradient runs from height minus
            // baseline to the baseline, and the line is laid out again with the shader set before
            // drawing.
            final int baseline = dl3.getLineBaseline(0);
            textPaint.setShader(new LinearGradient(0, dl3.getHeight() - baseline, 0, baseline, mGradientState.colors, null, Shader.TileMode.CLAMP));

            dl3 = new DynamicLayout(line, textPaint, rect.width(), alignment, 1f, 0, true);

            canvas.save();

            canvas.translate(0, hh);
            dl3.draw(canvas);
            canvas.restore();

            // Each line moves down by textHeight times the spacing multiplier plus spacing add,
            // truncated to int, e.g. 30 * 1.2 + 0 gives 36.
            hh = (int) (hh + (textHeight * layout2.getSpacingMultiplier() + layout2.getSpacingAdd()));
        }
        return 0;
    }

    @Override
    public Bitmap getBitmap(boolean needsQuick) {
        return null;
    }

    @Override
    public Frame copy(CollectionElement owner) {
        // The copy is built from the base-class owner and then shares this frame's WeakReference
        // object instead of the one made in its constructor.
        TextFrame shapeItem = new TextFrame((TextViewItem) this.owner.get(), appContext);
        copyTo(shapeItem);
        shapeItem.ownerRef = this.ownerRef;
        return shapeItem;
    }

    @Override
    public int getWidth() {
        if (ownerRef.get() != null) {
            return ownerRef.get().getWidth2();
        }
        return 0;
    }
}
