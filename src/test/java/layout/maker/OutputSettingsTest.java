/*
 * Drives the maker's output settings through taps, typed text and touch events under Robolectric
 * with native graphics, then exports the GIF and checks its bytes and pixels. Each test starts the
 * main screen and opens the maker with openMakerWithClearPictures. It then finds the size button
 * by its "digits×digits" text and waits for the MyEditOutSetLayout panel before touching anything
 * in it. The waits borrowed from MakeGifFromPicturesTest (await, runUntil) let queued layout and
 * background work settle, so checks on the button's text or on the saved file run only afterwards.
 * between is the per-channel range test that every frame check here, and SimpleEditorToolsTest's,
 * uses to accept blended edge pixels.
 */
package layout.maker;

import static layout.maker.MakeGifFromPicturesTest.await;
import static layout.maker.MakeGifFromPicturesTest.find;
import static layout.maker.MakeGifFromPicturesTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import layout.maker.text.MyEditOutSetLayout;

// Job of the maker's size button: the output settings set the saved GIF's size (a width typed with the ratio
// locked, then 1:1), its background colour (under the pictures' transparent parts) and its loop count.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap", "pl.droidsonroids.gif.GifViewUtils"}, shadows = ShadowGifViewUtils.class)
public class OutputSettingsTest {

    /** Quick start with pictures whose left quarter has the colour and whose rest is transparent. */
    static MyGifMakerFragment openMakerWithClearPictures(SelviLioMainActivity host, int... colors) throws Exception {
        // The quick start is tapped before the items are built; handOn then returns the maker
        // fragment that each test drives.
        MainScreen.tap(host, R.string.tools_quick_start);
        List<ItemIsStringOrVideo> items = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            // A new ARGB BufferedImage starts with every pixel zero, so it is fully transparent.
            // Only columns 0 to 15 get the colour: a strip one quarter of the 64-pixel width, down
            // all 48 rows.
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 48; y++) {
                for (int x = 0; x < 16; x++) img.setRGB(x, y, colors[i]);
            }
            // Each picture gets its own file name from its index, so several colours never
            // overwrite one another in the cache directory.
            File png = new File(host.getCacheDir(), "clear" + i + ".png");
            ImageIO.write(img, "png", png);
            ItemIsStringOrVideo item = new ItemIsStringOrVideo();
            item.url = png.getAbsolutePath();
            item.mediaType = 2;
            items.add(item);
        }
        return MakeGifFromPicturesTest.handOn(host, items);
    }

    @Test
    public void sizeButtonSetsSizeBackgroundAndLoopOfTheSavedGif() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        int red = 0xffff0000, green = 0xff00ff00, blue = 0xff2196f3;
        MyGifMakerFragment maker = openMakerWithClearPictures(host, red, green);
        View root = maker.getView();

        // The top bar's size button ("W×H") opens the output settings.
        TextView sizeButton = (TextView) await(root, v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().matches("\\d+×\\d+"));
        // The ratio comes from the button's current text. For example, "64×48" gives 1.333.
        String[] wh = sizeButton.getText().toString().split("×");
        float ratio = Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
        sizeButton.performClick();
        MyEditOutSetLayout settings = (MyEditOutSetLayout) await(root, v -> v instanceof MyEditOutSetLayout && v.isShown());

        // A width typed with the lock on keeps the ratio.
        EditText width = settings.findViewById(R.id.width_editview);
        EditText height = settings.findViewById(R.id.height_editview);
        // The field is focused and the width is confirmed with the Done editor action, as the
        // keyboard would send it.
        width.requestFocus();
        width.setText("120");
        width.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Rounds to the nearest pixel by adding 0.5 before truncating. With a ratio of 1.333, 120
        // / 1.333 + 0.5 = 90.5, which gives 90; the panel must round the same way for the text to
        // match.
        int keptHeight = (int) (120 / ratio + 0.5);
        assertEquals(String.valueOf(keptHeight), height.getText().toString());
        // The size button's text updates after queued work, so the check polls with runUntil
        // instead of reading it once.
        assertTrue(runUntil(() -> ("120×" + keptHeight).contentEquals(sizeButton.getText())));

        // 1:1 makes it square (from the typed width).
        settings.findViewById(R.id.proportion_1_1).performClick();
        assertTrue(runUntil(() -> "120×120".contentEquals(sizeButton.getText())));

        // A background colour from the colour panel's swatches.
        settings.findViewById(R.id.color_ly).performClick();
        // The swatch is matched by its ColorDrawable colour and by having a visible rectangle, so
        // a swatch that is scrolled away or clipped is not picked.
        await(settings, v -> v instanceof ImageView && v.isShown() && v.getGlobalVisibleRect(new Rect()) && v.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) v.getBackground()).getColor() == blue).performClick();

        // The colour panel hides again; Loop: 0 is refused with the dialog's error, 3 is taken.
        await(settings, v -> v.getId() == R.id.hide_bt && v.isShown()).performClick();
        await(settings, v -> v.getId() == R.id.gif_output_loop && v.isShown() && v.getGlobalVisibleRect(new Rect())).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        String custom = host.getString(R.string.gif_output_loop_custom);
        ((RadioButton) find(form, v -> v instanceof RadioButton && custom.contentEquals(((RadioButton) v).getText()))).setChecked(true);
        EditText count = (EditText) find(form, v -> v instanceof EditText);
        count.setText("0");
        // With a count of 0 the positive button must leave the dialog open and put the invalid
        // message on the EditText as its error.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(host.getString(R.string.gif_output_loop_invalid), String.valueOf(count.getError()));
        count.setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After 3 is accepted, the dialog may close only once queued work runs, so the check polls
        // for it.
        assertTrue(runUntil(() -> !dialog.isShowing()));
        TextView loopValue = settings.findViewById(R.id.gif_output_loop_value);
        assertEquals(host.getString(R.string.gif_output_loop_times, 3), loopValue.getText().toString());

        // The saved GIF: 120×120, loops 3 times; every pixel of each frame is opaque, the picture's colour where
        // it is opaque, blue where it is transparent (a blend of the two along their edges).
        File gif = MakeGifFromPicturesTest.export(host, maker);
        byte[] bytes = Files.readAllBytes(gif.toPath());
        // ISO-8859-1 maps each byte to exactly one char, so an index found in the string is also
        // the byte offset in the file.
        String text = new String(bytes, "ISO-8859-1");
        int netscape = text.indexOf("NETSCAPE2.0");
        assertTrue(netscape > 0);
        // In the GIF NETSCAPE2.0 application extension, the 11-byte identifier is followed by a
        // sub-block size and a sub-block id. The loop count then sits at offsets 13 and 14 as a
        // little-endian 16-bit value, so bytes 03 00 read as 3.
        assertEquals(3, (bytes[netscape + 13] & 0xff) | (bytes[netscape + 14] & 0xff) << 8);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        // getNumImages(true) makes the reader scan the whole stream, so exactly two frames means
        // one per picture.
        assertEquals(2, reader.getNumImages(true));
        int[] colors = {red, green};
        for (int f = 0; f < 2; f++) {
            BufferedImage frame = reader.read(f);
            assertEquals(120, frame.getWidth());
            assertEquals(120, frame.getHeight());
            int background = 0;
            for (int y = 0; y < 120; y++) {
                for (int x = 0; x < 120; x++) {
                    int p = frame.getRGB(x, y);
                    // Alpha must be 0xff everywhere, which shows the background colour was painted
                    // under the transparent parts.
                    assertEquals("alpha at " + x + "," + y, 0xff, p >>> 24);
                    // A pixel that is neither blue nor the frame's own colour must lie channel by
                    // channel between the two: a blend along the strip's edge.
                    if (p == blue) background++;
                    else if (p != colors[f]) assertTrue("a blend at " + x + "," + y + ": " + Integer.toHexString(p), between(p, colors[f], blue));
                }
            }
            // At least 7200 of the 14400 pixels must be pure blue, since each picture is
            // transparent over three quarters of its width.
            assertTrue("background " + background, background >= 120 * 120 / 2);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void stripesTabSetsATextureUnderThePicturesOfTheSavedGif() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        int red = 0xffff0000, green = 0xff00ff00;
        MyGifMakerFragment maker = openMakerWithClearPictures(host, red, green);
        View root = maker.getView();
        await(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().matches("\\d+×\\d+")).performClick();
        MyEditOutSetLayout settings = (MyEditOutSetLayout) await(root, v -> v instanceof MyEditOutSetLayout && v.isShown());

        // Stripes: its list (add, none, then the textures); the first texture is tapped, then the blur bar's middle.
        settings.findViewById(R.id.stripes_ly).performClick();
        RecyclerView list = settings.findViewById(R.id.stripes_body);
        // Position 2 is the first texture, after the add and none entries. The test waits until
        // its holder is bound and shown before tapping it.
        assertTrue(runUntil(() -> list.findViewHolderForAdapterPosition(2) != null && list.findViewHolderForAdapterPosition(2).itemView.isShown()));
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_image).performClick();
        View blur = settings.findViewById(R.id.vague_seekbar);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the bar's centre, with no move between them, must set the blur to 50
        // as shown in seekbar_value.
        blur.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, blur.getWidth() / 2f, blur.getHeight() / 2f, 0));
        blur.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, blur.getWidth() / 2f, blur.getHeight() / 2f, 0));
        assertEquals("50", ((TextView) settings.findViewById(R.id.seekbar_value)).getText().toString());

        // The saved GIF: every pixel of each frame opaque, the picture's colour where it is opaque, the (plain)
        // texture's colour where it is transparent, a blend of the two along their edges.
        int texture = BitmapFactory.decodeStream(host.getAssets().open("texture/texture1.webp")).getPixel(0, 0);
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(MakeGifFromPicturesTest.export(host, maker)));
        assertEquals(2, reader.getNumImages(true));
        int[] colors = {red, green};
        for (int f = 0; f < 2; f++) {
            BufferedImage frame = reader.read(f);
            int background = 0, picture = 0;
            for (int y = 0; y < frame.getHeight(); y++) {
                for (int x = 0; x < frame.getWidth(); x++) {
                    int p = frame.getRGB(x, y);
                    if (p == texture) background++;
                    else if (p == colors[f]) picture++;
                    else assertTrue("a blend at " + x + "," + y + ": " + Integer.toHexString(p), p >>> 24 == 0xff && between(p, colors[f], texture));
                }
            }
            int all = frame.getWidth() * frame.getHeight();
            // The texture must fill at least half of each frame and the picture's own colour at
            // least a fifth. Everything else must be an opaque blend of the two.
            assertTrue("texture " + background, background >= all / 2);
            assertTrue("picture " + picture, picture >= all / 5);
        }
    }

    // On the default screen (320x470 dp), where the settings' panel would take all the room.
    @Test
    public void sizeButtonOpensWithinTheSimpleEditorAndGradualFillsUnderThePictures() throws Exception {
        SelviLioMainActivity host = MainScreen.start();
        int red = 0xffff0000, green = 0xff00ff00;
        MyGifMakerFragment maker = openMakerWithClearPictures(host, red, green);
        View root = maker.getView();
        await(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().matches("\\d+×\\d+")).performClick();
        MyEditOutSetLayout settings = (MyEditOutSetLayout) await(root, v -> v instanceof MyEditOutSetLayout && v.isShown());
        // The simple editor stays, its Save on top, and once the settings are laid out the preview keeps room.
        await(root, v -> "save".equals(v.getTag()) && v.isShown());
        // Waits for a finished layout pass, so that the heights read next are the settled ones.
        assertTrue(runUntil(() -> settings.getHeight() > 0 && !root.isLayoutRequested()));
        assertTrue(maker.editorView.getHeight() > 0);

        // 3:4, then Gradual (white to black).
        await(settings, v -> v.getId() == R.id.proportion_3_4 && v.isShown()).performClick();
        // As a user does, Gradual once the preview shows the 3:4 box.
        View box = maker.editorView.frameLayout;
        // The preview box must reach 3:4 within a tolerance of 4 in 4w − 3h before Gradual is
        // tapped. For example, a 300×400 box gives 1200 − 1200 = 0.
        assertTrue(runUntil(() -> !root.isLayoutRequested() && Math.abs(4 * box.getWidth() - 3 * box.getHeight()) < 4));
        await(settings, v -> v.getId() == R.id.gradual_ly && v.isShown()).performClick();
        // The saved GIF is 3:4; every pixel of each frame is opaque: the picture's colour where it is opaque,
        // the gradient's grey of its row elsewhere, a blend of the two along their edges.
        List<BufferedImage> saved = MakeGifFromPicturesTest.frames(MakeGifFromPicturesTest.export(host, maker));
        assertEquals(2, saved.size());
        int[] colors = {red, green};
        for (int f = 0; f < 2; f++) {
            BufferedImage frame = saved.get(f);
            // This is the double overload of assertEquals with a delta of 4, so rounding the saved
            // size by a pixel still passes. For example, 90×120 gives 360 against 360.
            assertEquals(4 * frame.getWidth(), 3 * frame.getHeight(), 4);
            int picture = 0;
            java.util.Set<Integer> greys = new java.util.HashSet<>();
            for (int y = 0; y < frame.getHeight(); y++) {
                // The grey is taken from the rightmost column, which lies in the pictures'
                // transparent part. It must be neutral, with red, green and blue equal, and it
                // bounds the blends of its row.
                int grey = frame.getRGB(frame.getWidth() - 1, y);
                assertTrue("grey at row " + y, (grey & 0xff) == (grey >> 8 & 0xff) && (grey & 0xff) == (grey >> 16 & 0xff));
                greys.add(grey);
                for (int x = 0; x < frame.getWidth(); x++) {
                    int p = frame.getRGB(x, y);
                    assertEquals("alpha at " + x + "," + y, 0xff, p >>> 24);
                    if (p == colors[f]) picture++;
                    else assertTrue("at " + x + "," + y + ": " + Integer.toHexString(p), between(p, colors[f], grey));
                }
            }
            // 16 * 60 * 9 / 10 is 864 pixels of the picture's exact colour in each frame.
            assertTrue("picture " + picture, picture >= 16 * 60 * 9 / 10);
            // More than half the rows must hold distinct greys, so the fill really changes from
            // row to row rather than being one colour.
            assertTrue("greys " + greys.size(), greys.size() > frame.getHeight() / 2);
        }
    }

    /** Whether each channel of p lies between those of a and b. */
    static boolean between(int p, int a, int b) {
        // Shifts of 0, 8 and 16 test blue, green and red; alpha is never compared.
        for (int shift = 0; shift < 24; shift += 8) {
            int c = p >> shift & 0xff, ca = a >> shift & 0xff, cb = b >> shift & 0xff;
            // The bounds are inclusive and ordered by min and max, so a and b may come in either
            // order, and p equal to either end passes.
            if (c < Math.min(ca, cb) || c > Math.max(ca, cb)) return false;
        }
        return true;
    }
}
