/*
 * A clickable segment action button that inflates an icon-and-label layout into itself and sizes
 * its action layout to wrap its content in both directions; index is left for callers to set.
 */
package layout.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrirel.R;

import layout.ClickableFrameLayout;

public class EditorSegmentActionButton extends ClickableFrameLayout {
    public int index;
    public ImageView icon;
    public TextView label;
    public LinearLayout actionLayout;

    public EditorSegmentActionButton(Context context, int width) {
        super(context);
        this.setClickable(true);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(context, R.layout.editor_segment_action_item, this);
        icon=(ImageView)view.findViewById(R.id.image);
        actionLayout=(LinearLayout)view.findViewById(R.id.action_layout);
        // With wrap-content in both directions, the action layout's size comes from the icon and
        // label it holds.
        actionLayout.setLayoutParams(params);
        label=(TextView) view.findViewById(R.id.textView);
    }
}
