/*
 * Runs TemplateSelector under Robolectric for 2 through 9 pictures and checks each template
 * against the style asset Gson parses for that count. A template without a generated layout is
 * looked up in that asset by its style index, and one with a generated layout is asked for its
 * editable cells for the count.
 */
package templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elrirel.data.puzzle_entity.Coordinates;
import com.elrirel.data.puzzle_entity.ImageItem;
import com.elrirel.data.puzzle_entity.Puzzle;
import com.elrirel.data.puzzle_entity.PuzzleLayouts;
import com.elrirel.data.puzzle_entity.Template;
import com.elrirel.utils.FileUtils;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The collage's templates for 2..9 pictures: the styles of the shipped num_*_style files come first, and
// every template, from a file or generated, lays out exactly one cell a picture, inside the canvas.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemplateSelectorTest {
    private static final String[] NAMES = {"two", "three", "four", "five", "six", "seven", "eight", "nine"};

    @Test
    public void everyTemplateHasOneCellAPictureInsideTheCanvas() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        for (int count = 2; count <= 9; count++) {
            List<Template> templates = new TemplateSelector(activity, count).getTemplates();
            // NAMES starts at count 2, so count 5 reads num_five_style. The asset is parsed once
            // per count and shared by all of that count's templates.
            Puzzle file = new Gson().fromJson(FileUtils.readAssetText(activity, "num_" + NAMES[count - 2] + "_style"), Puzzle.class);
            // Only the first template is required to come from the file; later ones may be from
            // the file or generated.
            assertNull(templates.get(0).getGeneratedLayout());
            for (Template t : templates) {
                PuzzleLayouts.Layout generated = t.getGeneratedLayout();
                List<ImageItem> cells = generated == null ? file.getStyle().get(t.getStyle()).getPic() : generated.editableCells(count);
                // The message carries the template's toString and the count, so a failure shows
                // which template broke.
                assertEquals(t + " of " + count, count, cells.size());
                for (ImageItem cell : cells) {
                    for (Coordinates c : cell.getCoordinates()) {
                        assertTrue(c.getX() >= 0 && c.getX() <= 1 && c.getY() >= 0 && c.getY() <= 1);
                    }
                }
            }
        }
    }
}
