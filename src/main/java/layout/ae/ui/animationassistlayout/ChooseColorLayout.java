/*
 * Colour picker page for a view stack. On construction it inflates its layout and labels the title
 * and two option buttons for plain colour and gradient. All three buttons share one click
 * listener, and a hide click is passed to the ActionCallback set by setOnClickHideListener. The
 * view stack hooks do nothing; the page asks for full height and can always be popped.
 */
package layout.ae.ui.animationassistlayout;

import callback.ActionCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.ViewStack;

import com.elrirel.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseColorLayout extends FrameLayout implements ViewStack.ViewPage {

    public ImageView hideButton;
    public TextView titleView;
    public TextView defaultButton;
    public TextView diyButton;

    public ActionCallback hideListener;
    public FrameLayout assistView;

    public ChooseColorLayout(Context context) {
        super(context);
        initView();
    }

    public ChooseColorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ChooseColorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this. The view fields are found only after inflate, so the layout
     * must provide the hide_bt, title_textview, default_ly, diy_ly and assist_view ids.
     */
    public final void initView() {
        inflate(getContext(), R.layout.video_editor_choose_shape_layout2, this);
        hideButton = findViewById(R.id.hide_bt);
        titleView = findViewById(R.id.title_textview);
        titleView.setText(R.string.color_select);

        defaultButton = findViewById(R.id.default_ly);
        diyButton = findViewById(R.id.diy_ly);
        defaultButton.setText(R.string.color);
        diyButton.setText(R.string.gradual);

        assistView = findViewById(R.id.assist_view);

        // clickListener is a field initializer, which Java runs after super() and before the
        // constructor body, so it is already set when initView attaches it here.
        for (View v : getButtons()) {
            v.setOnClickListener(clickListener);
        }
    }

    /**
     * A new list is built on each call, in the order hide, default, diy.
     */
    public List<View> getButtons() {
        List<View> views = new ArrayList<>();
        views.add(hideButton);
        views.add(defaultButton);
        views.add(diyButton);
        return views;
    }

    @Override
    public void setActive(boolean active) {

    }

    public Object getIdentifier() {
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getViewLayoutHeight() {
        // The page asks the stack for full parent height.
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onPop() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean canPop() {
        return true;
    }

    /**
     * If this is never set, or set to null, hide clicks do nothing.
     */
    public void setOnClickHideListener(ActionCallback hideListener) {
        this.hideListener = hideListener;
    }

    public interface ClickListener {

    }

    public void setiClickListener(ClickListener iClickListener) {
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are matched by view id. The hide button calls the callback only when one is
            // set.
            int id = v.getId();
            if (id == R.id.hide_bt) {
                if (hideListener != null) {
                    hideListener.onAction();
                }
            }
            else if (id == R.id.default_ly) {

            }
            else if (id == R.id.diy_ly) {

            }
        }
    };
}
