/*
 * A clickable menu button that inflates an icon-and-label layout into itself and gives the inner
 * container the requested width with wrap-content height; index is left for callers to set.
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

public class EditorMenuButton extends ClickableFrameLayout {
    public int index;
    public LinearLayout container;
    public ImageView icon;
    public TextView label;
    public FrameLayout iconLayout;

    public EditorMenuButton(Context context, int width) {
        super(context);
        this.setClickable(true);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = View.inflate(context, R.layout.editor_menuitem_view, this);
        container=(LinearLayout)view.findViewById(R.id.relativeLayout);
        // The width argument is applied to the inner container here rather than to this frame.
        container.setLayoutParams(params);
        icon=(ImageView)view.findViewById(R.id.image);
        iconLayout=(FrameLayout)view.findViewById(R.id.layout);
        label=(TextView)view.findViewById(R.id.text);
    }

    public void setTextColor(int color){
        this.label.setTextColor(color);
    }

}
