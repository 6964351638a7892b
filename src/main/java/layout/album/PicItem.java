/*
 * Builds a grid cell that keeps itself square and stacks three children: a center-cropped
 * GifImageView filling the cell, a 24dp play badge in the middle and a 24dp mark at the top end
 * corner. setMediaUrl is the bind step. It cancels the previous item's CancelFlag through
 * setCancel, swaps in a fresh flag, blanks the image and hands imageView and the new flag to the
 * media's drawThumb. showDelete is read only at bind time, so it must be set before setMediaUrl
 * for the mark to follow it.
 */
package layout.album;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elrirel.R;
import com.elrirel.data.album.IAlbumMedia;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;

import pl.droidsonroids.gif.GifImageView;

/**
 * One square cell of the album's media grid: the item's thumbnail, a play badge on videos, and a
 * selection mark while the grid is selectable (showDelete). Each bind cancels the thumbnail load of
 * the item shown before.
 */
public class PicItem extends FrameLayout {
    /**
     * Read only inside setMediaUrl, so a cell already bound keeps its mark state until its next
     * bind.
     */
    public boolean showDelete;
    private final GifImageView imageView;
    private final ImageView playView;
    private final ImageView markView;
    /**
     * Starts as a fresh flag so setCancel has something to cancel before the first bind; each bind
     * replaces it.
     */
    private CancelFlag thumbLoader = new CancelFlag();

    public PicItem(Context context) {
        super(context);
        int pad = DeviceUtils2.toPixels(1, context);
        setPadding(pad, pad, pad, pad);
        imageView = new GifImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int badge = DeviceUtils2.toPixels(24, context);
        playView = new ImageView(context);
        playView.setImageResource(R.drawable.jc_play_normal);
        addView(playView, new LayoutParams(badge, badge, Gravity.CENTER));
        markView = new ImageView(context);
        markView.setImageResource(android.R.drawable.checkbox_off_background);
        addView(markView, new LayoutParams(badge, badge, Gravity.TOP | Gravity.END));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passes the width spec as both specs, so the height always equals the width and the cell
        // stays square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    /** Shows the media: its thumbnail (loaded by the media itself), the play badge if it is a video. */
    public void setMediaUrl(IAlbumMedia media, boolean isVideo) {
        setCancel();
        // The old item's flag stays cancelled, while the new load gets its own uncancelled flag.
        thumbLoader = new CancelFlag();
        // Cleared first so a reused cell does not show the previous item's thumbnail while the new
        // one loads.
        imageView.setImageDrawable(null);
        playView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        markView.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        media.drawThumb(imageView, thumbLoader);
    }

    /** Stops the thumbnail load still running for the item shown. */
    public void setCancel() {
        thumbLoader.cancel();
    }

    public GifImageView getView() {
        return imageView;
    }
}
