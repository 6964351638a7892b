/*
 * Builds three TextViews inside a FrameLayout, placed by gravity at the start, the centre and the
 * end, all with black 16sp text and the same padding. The click handlers are attached once in the
 * constructor and read the stored listener fields at tap time. Listeners can therefore be set or
 * replaced at any moment, and a tap with no listener set does nothing.
 */
package layout.puzzle.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The collage screen's title bar: a back word on the left, the title in the middle and an action word
 * on the right (save / done); taps on the sides go to their listeners.
 */
public class TopView extends FrameLayout {

    public interface OnLeftClickListener {
        void onClick();
    }

    public interface OnRightClickListener {
        void onClick();
    }

    public final TextView leftView;
    public final TextView titleView;
    public final TextView rightView;
    private OnLeftClickListener leftListener;
    private OnRightClickListener rightListener;

    public TopView(Context context) {
        this(context, null);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The children are added left, title, right; where they overlap, a FrameLayout draws later
        // children above earlier ones.
        leftView = word(Gravity.START | Gravity.CENTER_VERTICAL, "<");
        titleView = word(Gravity.CENTER, "");
        rightView = word(Gravity.END | Gravity.CENTER_VERTICAL, "");
        leftView.setOnClickListener(v -> {
            if (leftListener != null) leftListener.onClick();
        });
        rightView.setOnClickListener(v -> {
            if (rightListener != null) rightListener.onClick();
        });
    }

    private TextView word(int gravity, String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setTextColor(Color.BLACK);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // This is 12 dp in pixels, truncated: a density of 2.75 gives 33 and a density of 1.5
        // gives 18.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        addView(t, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return t;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightWord(String word) {
        rightView.setText(word);
    }

    public void setOnLeftClickListener(OnLeftClickListener listener) {
        leftListener = listener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        rightListener = listener;
    }
}
