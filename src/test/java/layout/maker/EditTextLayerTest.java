package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static layout.maker.MakeGifFromPicturesTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.elrirel.R;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import text.TextLayer;

// Job 3 of the maker: a text layer added from the toolbar, its alignment edited, the edit undone; the saved
// GIF shows the text.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class EditTextLayerTest {

    /** Types the text into the maker's text dialog and confirms it. */
    static void typeAndConfirm(String text) throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> !dialog.isShowing()));
    }

    /** How many opaque pixels the view's content (its drawable, without the selection frame) draws. */
    static long opaquePixels(ImageView view) {
        if (view.getWidth() < 1 || view.getHeight() < 1) return 0;
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.getDrawable().draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        return Arrays.stream(pixels).filter(argb -> argb >>> 24 == 0xff).count();
    }

    @Test
    public void addTextThenAlignAndUndo() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        View root = maker.getView();

        await(root, v -> "text".equals(v.getTag()) && v.isShown()).performClick();
        typeAndConfirm("Hi");
        assertTrue(maker.getSelectedLayer() instanceof TextLayer);
        TextLayer layer = (TextLayer) maker.getSelectedLayer();
        assertEquals("Hi", layer.getText());
        // The preview shows it: the layer's view draws the glyphs.
        ImageView shown = ((TextViewItem) layer).getEditView();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> opaquePixels(shown) > 20));

        // Its layout: aligned right, confirmed; then undone.
        int align = layer.getTextAlign();
        await(root, v -> "textLayout".equals(v.getTag()) && v.isShown()).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String right = host.getString(R.string.align_right);
        ((RadioButton) find(dialog.getWindow().getDecorView(), v -> v instanceof RadioButton && right.contentEquals(((RadioButton) v).getText()))).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> !dialog.isShowing()));
        assertEquals(Gravity.RIGHT, layer.getTextAlign());
        root.findViewById(R.id.undo).performClick();
        assertEquals(align, layer.getTextAlign());
        assertEquals("Hi", layer.getText());

        // OK saves the GIF: each frame shows the text's glyphs over its picture (red, green, blue):
        // opaque pixels of another colour.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(3, saved.size());
        int[] pictures = {0xffff0000, 0xff00ff00, 0xff0000ff};
        for (int i = 0; i < 3; i++) {
            int picture = pictures[i];
            int text = MakeGifFromPicturesTest.count(saved.get(i), argb -> argb >>> 24 == 0xff && argb != picture);
            assertTrue("frame " + i + ": " + text, text > 20);
        }
    }

    @Test
    public void fullTextEditorOpensFromTheTextTab() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        MyGifMakerFragment maker = MakeGifFromPicturesTest.openMaker(host);
        View root = maker.getView();
        await(root, v -> "text".equals(v.getTag()) && v.isShown()).performClick();
        typeAndConfirm("Hi");

        // Collapsing the simple editor shows the maker's own bars, whose Text tab opens the full text editor.
        String collapse = host.getString(R.string.simple_collapse_editor);
        await(root, v -> collapse.contentEquals(String.valueOf(v.getContentDescription())) && v.isShown()).performClick();
        await(root, v -> v instanceof layout.common.EditorMenuButton && ((layout.common.EditorMenuButton) v).index == R.drawable.text_bt
                && v.isShown()).performClick();
        View editor = await(root, v -> v instanceof layout.maker.text.MyEditTextLayout && v.isShown());

        // Its colour page: the colour bars (hue, then transparency) lie wholly on screen, as does the editor.
        await(editor, v -> v instanceof layout.common.EditorSegmentActionButton
                && ((layout.common.EditorSegmentActionButton) v).index == R.drawable.color_picker_image_selector && v.isShown()).performClick();
        for (int id : new int[]{R.id.text_color_seekbar1, R.id.text_color_seekbar2}) {
            View bar = editor.findViewById(id);
            assertTrue(MakeGifFromPicturesTest.runUntil(() -> bar.isShown() && bar.getHeight() > 0));
            android.graphics.Rect seen = new android.graphics.Rect();
            assertTrue(bar.getGlobalVisibleRect(seen) && seen.height() >= bar.getHeight());
        }
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(editor.getGlobalVisibleRect(seen) && seen.height() >= editor.getHeight());

        // Its animation page lists the animations.
        await(editor, v -> v instanceof layout.common.EditorSegmentActionButton
                && ((layout.common.EditorSegmentActionButton) v).index == R.drawable.dongxiao_image_selector && v.isShown()).performClick();
        android.view.ViewGroup animations = editor.findViewById(R.id.animation_body);
        assertTrue(MakeGifFromPicturesTest.runUntil(() -> animations.isShown() && animations.getChildCount() > 0));
    }
}
