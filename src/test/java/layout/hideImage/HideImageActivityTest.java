/*
 * Runs the hidden-image flow from the main screen's entry to the saved PNG under Robolectric. png
 * writes solid 8x8 pictures; the test taps the entry, captures the started intent and builds
 * HideImageActivity from it. It feeds two picks through the media picker's config, pops the picker
 * and taps make. It then waits for the finish fragment and reads the output path from it. The
 * centre pixel is then checked against the blend formula for each channel, and red is
 * re-composited over white and over black.
 */
package layout.hideImage;

import static app.matte.AlphaSourceTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.elrirel.R;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.selvilio.MainScreen;
import com.selvilio.SelviLioMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.album.MediaPickerFragment;
import app.language.LocaleHelper;

// Job 2: the main screen's "hidden image" entry; two pictures are blended into one PNG that shows the
// first on a white background and the second on a black one, and the finished screen shows it.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HideImageActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Writes a solid 8x8 picture as PNG; PNG is lossless, so the decoded colours match the one
    // given.
    private File png(String name, int color) throws Exception {
        File file = tmp.newFile(name);
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void twoPicturesBecomeOneThatShowsEachOnItsBackground() throws Exception {
        File surface = png("surface.png", Color.rgb(200, 100, 40));
        File hidden = png("hidden.png", Color.rgb(60, 120, 220));
        // Sets a Chinese locale before the main screen starts, since the test reaches the entry
        // through its label in that UI.
        LocaleHelper.setLanguage(RuntimeEnvironment.getApplication(), "zh-CN"); // the entry shows in a Chinese UI
        SelviLioMainActivity main = MainScreen.start();
        MainScreen.tap(main, R.string.tools_hidden_image);
        // Takes the intent the tap launched; Robolectric does not start it, so the activity is
        // built from it by hand.
        Intent started = shadowOf(main).getNextStartedActivity();
        HideImageActivity activity = Robolectric.buildActivity(HideImageActivity.class, started).setup().get();

        MediaPickerFragment picker = waitFor(activity, MediaPickerFragment.class);
        List<ItemIsStringOrVideo> picked = new ArrayList<>();
        picked.add(new ItemIsStringOrVideo(surface.getAbsolutePath(), false));
        picked.add(new ItemIsStringOrVideo(hidden.getAbsolutePath(), false));
        // Order matters: the first pick is the picture shown on white, the second the one shown on
        // black.
        picker.getConfig().finishSelection(picked);
        // Closes the picker so the activity's own make button is reachable.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.makeButton.performClick();
        String path = waitFor(activity, MyHideIamgeFinishFragment.class).emojiItem.hqImageUrl;

        // Reads the centre pixel; all pixels agree, since both inputs are solid colours.
        int made = BitmapFactory.decodeFile(path).getPixel(4, 4);
        // the blend's maths: sum = (1 - surface lifted into the light half) + hidden pressed into the dark half;
        // alpha is the sum's red, each colour is dark / sum (at most 1)
        int[] surfaceRgb = {200, 100, 40}, hiddenRgb = {60, 120, 220};
        int[] channel = {Color.red(made), Color.green(made), Color.blue(made)};
        for (int i = 0; i < 3; i++) {
            // Worked for red: light = 128 + 100 = 228, dark = 30, sum = 255 − 228 + 30 = 57, so
            // the expected red is 255 × 30 / 57 ≈ 134.
            int light = 128 + surfaceRgb[i] / 2, dark = hiddenRgb[i] / 2, sum = Math.min(255 - light + dark, 255);
            // Alpha is only compared on the red pass, since the blend takes it from the red sum.
            if (i == 0) assertEquals(sum, Color.alpha(made));
            // Green: 255 × 60 / 137 ≈ 112; blue: 255 × 110 / 217 ≈ 129; a tolerance of 2 absorbs
            // rounding.
            assertEquals(Math.min(255f, 255f * dark / sum), channel[i], 2);
        }
        // so the red shows the surface's over white and the hidden one's over black
        float a = Color.alpha(made) / 255f;
        // With alpha 57/255 and red 134: 134 × 0.224 + 255 × 0.776 ≈ 228, the surface's lifted red
        // over white.
        assertEquals(128 + 200 / 2, channel[0] * a + 255 * (1 - a), 2);
        // Over black only the coloured part remains: 134 × 0.224 ≈ 30, the hidden picture's halved
        // red.
        assertEquals(60 / 2, channel[0] * a, 2);
    }
}
