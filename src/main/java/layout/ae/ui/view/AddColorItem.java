/*
 * Builds both children in code, the swatch first and the delete image after, so the image draws on
 * top; no layout rules are set here, so both sit at the top-left.
 */
package layout.ae.ui.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elrirel.R;

/** One colour of a gradient list: the colour swatch with a delete button over its corner. */
public class AddColorItem extends RelativeLayout {
    public MyGradientButton colorButton;
    public ImageView deleteButton;

    public AddColorItem(Context context) {
        super(context);
        colorButton = new MyGradientButton(context);
        addView(colorButton);
        deleteButton = new ImageView(context);
        deleteButton.setImageResource(R.drawable.sticker_delete);
        addView(deleteButton);
    }
}
