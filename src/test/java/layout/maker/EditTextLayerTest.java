package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static layout.maker.MakeGifFromPicturesTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.elrirel.R;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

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

        // OK saves the GIF: its first frame, a red picture, shows the text.
        BufferedImage saved = ImageIO.read(MakeGifFromPicturesTest.export(host, maker));
        int text = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                if (saved.getRGB(x, y) != 0xffff0000) text++;
            }
        }
        assertTrue(String.valueOf(text), text > 20);
    }
}
