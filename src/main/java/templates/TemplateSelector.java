/*
 * Builds the collage templates for a picture count: square style templates counted from a JSON
 * asset, then one per generated layout. select moves the selected flag, stores the template and
 * notifies the listener. openDiyTemplates lists every template in a single-choice dialog and sends
 * the tap through select.
 */
package templates;

import android.app.Activity;
import android.app.AlertDialog;

import com.elrirel.data.puzzle_entity.Puzzle;
import com.elrirel.data.puzzle_entity.PuzzleLayouts;
import com.elrirel.data.puzzle_entity.Template;
import com.elrirel.data.puzzle_entity.ePuzzleShape;
import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The collage templates for a number of pictures: first the styles of the asset file num_&lt;count&gt;_style
 * (one Template per style, by index), then the layouts that PuzzleLayouts generates for that count.
 * The first one is selected at the start; openDiyTemplates lets the user pick another, which goes to
 * the listener.
 */
public class TemplateSelector {

    public interface OnTemplateSelectListener {
        void onTemplateSelected(Template template);
    }

    /**
     * Indexed by count minus 2, so counts 2 to 9 map to these names and 3 gives "three".
     */
    private static final String[] COUNT_NAMES = {"two", "three", "four", "five", "six", "seven", "eight", "nine"};

    private final Activity activity;
    private final List<Template> templates = new ArrayList<>();
    private OnTemplateSelectListener listener;
    private Template current;

    public TemplateSelector(Activity activity, int count) {
        this.activity = activity;
        int styles = countStyles(activity, count);
        for (int i = 0; i < styles; i++) {
            Template t = new Template();
            t.setPicCount(count);
            t.setStyle(i);
            t.setShape(ePuzzleShape.Square);
            templates.add(t);
        }
        for (PuzzleLayouts.Layout layout : PuzzleLayouts.available(count)) {
            Template t = new Template();
            t.setPicCount(count);
            t.setShape(layout.shape);
            t.setGeneratedLayout(layout);
            templates.add(t);
        }
        if (!templates.isEmpty()) {
            // Runs in the constructor, before a listener can be set, so this first choice is never
            // reported; getCurrentTemplate reads it.
            select(templates.get(0));
        }
    }

    /** The number of styles in the count's asset file (0 when there is none or it can't be read). */
    private static int countStyles(Activity activity, int count) {
        // Counts outside 2..9 have no asset name and give 0 styles, leaving only generated
        // layouts.
        if (count < 2 || count > 9) return 0;
        try (InputStream in = activity.getAssets().open("num_" + COUNT_NAMES[count - 2] + "_style")) {
            // The buffer is sized by available(); the loop reads until it is full or the stream
            // ends, and only the n bytes read are decoded.
            byte[] data = new byte[in.available()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            Puzzle puzzle = new Gson().fromJson(new String(data, 0, n, "UTF-8"), Puzzle.class);
            // A null parse or a missing style list counts as 0 styles, as does any read or parse
            // exception.
            return puzzle == null || puzzle.getStyle() == null ? 0 : puzzle.getStyle().size();
        } catch (Exception e) {
            return 0;
        }
    }

    public List<Template> getTemplates() {
        return templates;
    }

    public Template getCurrentTemplate() {
        return current;
    }

    public void setOnTemplateSelectListener(OnTemplateSelectListener listener) {
        this.listener = listener;
    }

    /** Makes t the selected template and tells the listener. */
    public void select(Template t) {
        // The old flag is cleared before the new one is set, so selecting the current template
        // again leaves it selected.
        if (current != null) current.setIsSelected(false);
        current = t;
        t.setIsSelected(true);
        if (listener != null) listener.onTemplateSelected(t);
    }

    /** Shows the templates to choose from. */
    public void openDiyTemplates() {
        String[] names = new String[templates.size()];
        for (int i = 0; i < names.length; i++) {
            Template t = templates.get(i);
            // Style templates are labelled by one-based style number, so style 0 shows as "1";
            // generated ones are labelled by their layout's name().
            names[i] = t.getGeneratedLayout() == null ? String.valueOf(t.getStyle() + 1) : t.getGeneratedLayout().name();
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, templates.indexOf(current), (dialog, which) -> {
                    dialog.dismiss();
                    select(templates.get(which));
                })
                .show();
    }
}
