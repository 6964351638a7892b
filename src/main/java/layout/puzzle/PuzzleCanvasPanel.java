/*
 * Builds four rows of buttons from CollageStyle's tables and the border list, one button per
 * choice. show remembers the view and its style at that moment. Each tap builds a new CollageStyle
 * that changes one part and sets it on the view at once. hide either leaves that preview in place
 * or sets the remembered style back.
 */
package layout.puzzle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.collage.CollageStyle;
import layout.puzzle.view.PuzzleView;

/**
 * The collage's canvas panel: rows of choices for the canvas ratio, the border width, the background
 * colour and the export size (the tables of CollageStyle). Each tap previews the style on the PuzzleView;
 * hide(true) keeps it, hide(false) puts back the style the canvas had when the panel opened.
 */
public class PuzzleCanvasPanel extends LinearLayout {
    /** Border widths offered, in dp. */
    public static final int[] borders = {0, 4, 8, 12};

    /**
     * Both fields are set by show and cleared by hide, so they are null while the panel is hidden.
     */
    private PuzzleView target;
    private CollageStyle original;
    public final LinearLayout ratioRow, borderRow, colorRow, sizeRow;

    public PuzzleCanvasPanel(Context context) {
        this(context, null);
    }

    public PuzzleCanvasPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        ratioRow = row();
        borderRow = row();
        colorRow = row();
        sizeRow = row();
        for (int i = 0; i < CollageStyle.aspectRatios.length; i++) {
            int[] r = CollageStyle.aspectRatios[i];
            final int index = i;
            // A ratio whose first number is 0 reads "free", and an entry {16, 9} would read
            // "16:9"; index is copied to a final local so each lambda keeps its own value.
            choice(ratioRow, r[0] == 0 ? "free" : r[0] + ":" + r[1], v -> apply(index, -1, -1, -1));
        }
        for (final int b : borders) {
            // Unlike the other rows, a border button passes the width itself, not an index into a
            // table.
            choice(borderRow, b + "dp", v -> apply(-1, b, -1, -1));
        }
        for (int i = 0; i < CollageStyle.colors.length; i++) {
            final int index = i;
            // Colour buttons carry no text; their background shows the colour.
            Button c = choice(colorRow, "", v -> apply(-1, -1, index, -1));
            c.setBackgroundColor(CollageStyle.colors[i]);
        }
        for (int i = 0; i < CollageStyle.sizes.length; i++) {
            final int index = i;
            choice(sizeRow, CollageStyle.sizes[i] == 0 ? "max" : String.valueOf(CollageStyle.sizes[i]), v -> apply(-1, -1, -1, index));
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button choice(LinearLayout row, String text, View.OnClickListener listener) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(listener);
        // Width 0 with weight 1 gives every button in a row an equal share of the row's width.
        row.addView(b, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    /** Replaces the given parts of the current style (-1 keeps a part) and previews it. */
    private void apply(int ratioIndex, int border, int colorIndex, int sizeIndex) {
        // Taps before show or after hide are ignored.
        if (target == null) return;
        CollageStyle s = target.getCanvasStyle();
        // A negative argument keeps that part of the current style, so each tap changes one part
        // and carries the other three over.
        target.setCanvasStyle(new CollageStyle(ratioIndex < 0 ? s.ratioIndex : ratioIndex,
                border < 0 ? s.count : border,
                colorIndex < 0 ? s.colorIndex : colorIndex,
                sizeIndex < 0 ? s.sizeIndex : sizeIndex));
    }

    public void show(PuzzleView view) {
        target = view;
        // Calling show again without hide replaces original with whatever preview is on the view
        // at that moment.
        original = view.getCanvasStyle();
        setVisibility(VISIBLE);
    }

    public void hide(boolean applyChanges) {
        if (target != null && !applyChanges && original != null) {
            target.setCanvasStyle(original);
        }
        setVisibility(GONE);
        // Clearing both makes later taps no-ops until the next show.
        target = null;
        original = null;
    }
}
