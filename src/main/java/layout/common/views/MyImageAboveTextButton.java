package layout.common.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of an image with a one-line label under it, sizeDp wide (the image is a square of that
 * width less a small margin). imageResId keeps the resource the image shows, so click handlers can
 * tell buttons apart.
 */
public class MyImageAboveTextButton extends LinearLayout {
    public ImageView imageView;
    public TextView textView;
    public int imageResId;

    public MyImageAboveTextButton(Context context, int sizeDp) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        // Example at density 2 with sizeDp 60: width = 120px and margin = 8px, so the image side
        // is 120 - 16 = 104px.
        int width = Math.round(sizeDp * density);
        int margin = Math.round(4 * density);
        setMinimumWidth(width);
        setClickable(true);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clamped at 0 so a sizeDp under 8 (twice the 4dp margin) does not give a negative size.
        // LayoutParams would read a negative value as MATCH_PARENT or WRAP_CONTENT.
        int side = Math.max(width - 2 * margin, 0);
        LayoutParams imageParams = new LayoutParams(side, side);
        imageParams.setMargins(margin, margin, margin, 0);
        addView(imageView, imageParams);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Fixed to the full width so the ellipsis cuts long labels at the button's edge instead of
        // widening the column.
        LayoutParams textParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        textParams.setMargins(0, margin, 0, margin);
        addView(textView, textParams);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }
}
