/*
 * Builds a fixed 72dp square cell for the strip of chosen media. It holds a center-cropped
 * GifImageView inset 4dp on each side, a 22dp play badge in the middle and a 22dp delete icon at
 * the top end corner. The constructor only creates the views. The getters expose them so the
 * owning adapter can set the image, the badge's visibility and the delete click.
 */
package layout.album;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;

import pl.droidsonroids.gif.GifImageView;

/**
 * One cell of the strip of chosen media: the thumbnail, a delete button at its top right corner,
 * and a badge in the middle (play for videos) that the adapter shows or hides.
 */
public class SelectItem extends FrameLayout {
    private final GifImageView imageView;
    private final ImageView deleteImg;
    private final ImageView playImg;

    public SelectItem(Context context) {
        super(context);
        int size = DeviceUtils2.toPixels(72, context);
        int badge = DeviceUtils2.toPixels(22, context);
        int pad = DeviceUtils2.toPixels(4, context);
        // The cell sets its own layout params, so the 72dp size holds when a parent adds it
        // without passing params.
        setLayoutParams(new LayoutParams(size, size));
        imageView = new GifImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The margins inset the image 4dp inside the 72dp cell, so it spans 72 - 8 = 64dp each
        // way. The badges have no margins, so they sit on the cell's edges.
        imageParams.setMargins(pad, pad, pad, pad);
        addView(imageView, imageParams);
        playImg = new ImageView(context);
        playImg.setImageResource(R.drawable.jc_play_normal);
        addView(playImg, new LayoutParams(badge, badge, Gravity.CENTER));
        deleteImg = new ImageView(context);
        deleteImg.setImageResource(android.R.drawable.ic_delete);
        // Added last so it draws above the image and the play badge, because FrameLayout draws its
        // children in the order they were added.
        addView(deleteImg, new LayoutParams(badge, badge, Gravity.TOP | Gravity.END));
    }

    public GifImageView getmImageView() {
        return imageView;
    }

    public ImageView getDeleteImg() {
        return deleteImg;
    }

    public ImageView getPlayImg() {
        return playImg;
    }
}
