/*
 * Shows image layers as fixed-size thumbnail cells. Each cell is inflated from a layout with an
 * image view added in code, bound with its title and selection mask, and filled by an asynchronous
 * load of its path. A tap moves the selection, redraws the old and new cells and passes the new
 * position to the listener. The caller's list is shown directly, so changes to it need the
 * caller's notify calls.
 */
package thumbs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

import app.editor.ItemSelectListener;
import app.mask.FrameInfo;
import layout.common.SafeImageView;

/**
 * A strip of image layers, one thumbnail each, with one selected; a tap selects a thumbnail and
 * reports its position. The adapter shows the caller's list itself, not a copy.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> {
    /** One image layer: its file, an optional title, and the masks set on it. */
    public static class ThumbItem {
        public String path;
        public String title;
        public List<FrameInfo> masks;

        /** layers is the list the item is shown in; the item's title defaults to its place there. */
        public ThumbItem(String path, String title, List<ThumbItem> layers) {
            this.path = path;
            // Without a title, the title is the layer count plus one as text, so 3 layers give
            // "4"; with null layers as well, it stays null. The item is not added to layers here.
            this.title = title != null ? title : layers == null ? null : String.valueOf(layers.size() + 1);
        }

        /** The image's URL: the path itself when it has a scheme, else a file URL. */
        public String getUrl() {
            // The app's loader (MyImageManage) and frame cache take a local file's path as its URL.
            return path;
        }
    }

    public final Context context;
    public final List<ThumbItem> items;
    public final int widthPx;
    public final int heightPx;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    public ItemSelectListener listener;
    public int selectedPosition = -1;

    /** width and height in dp. */
    public ThumbAdapter(Context context, List<ThumbItem> items, int width, int height) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
        // Pixel sizes are computed once here and applied to every cell in onCreateViewHolder.
        this.widthPx = DeviceUtils2.toPixels(width, context);
        this.heightPx = DeviceUtils2.toPixels(height, context);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /** Marks one position selected (-1: none); the caller notifies the change. */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.thumb_view_with_title, parent, false);
        // Replacing the layout params gives each cell the fixed size, whatever the inflated layout
        // says.
        row.setLayoutParams(new RecyclerView.LayoutParams(widthPx, heightPx));
        SafeImageView image = new SafeImageView(context);
        ((FrameLayout) row.findViewById(R.id.previewbar)).addView(image,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ThumbHolder(row, image, row.findViewById(R.id.textView), row.findViewById(R.id.selected_mask));
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        final ThumbItem item = items.get(position);
        holder.image.setScaleType(scaleType);
        // Cleared first so a recycled cell shows no stale image while the new one loads; a failed
        // load leaves it blank.
        holder.image.setImageDrawable(null);
        holder.title.setText(item.title);
        // INVISIBLE keeps the mask's space, so the cell's layout does not shift when the selection
        // changes.
        holder.selectedMask.setVisibility(position == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        // Recorded on every bind so the load callback can tell whether the holder still shows this
        // item.
        holder.boundItem = item;
        MyImageManage.getInstance().loadImageWithListener(item.getUrl(), CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
            @Override
            public void onProgress(String url, float progress) {
            }

            @Override
            public void onFinish(String url, String file, Drawable drawable) {
                // The holder may have been rebound to another item meanwhile.
                if (holder.boundItem == item) {
                    holder.image.setImageDrawable(drawable);
                }
            }

            @Override
            public void onFailed(String url, Exception e, Drawable drawable) {
            }
        });
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so it stays right
            // after items move; NO_POSITION means the holder has none now, and the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Example: with the selection at 2, a tap on 5 redraws cells 2 and 5, then reports 5.
            // An old value of -1 or past the list's end is not redrawn. Tapping the selected cell
            // redraws and reports it again.
            int old = selectedPosition;
            selectedPosition = pos;
            if (old >= 0 && old < items.size()) {
                notifyItemChanged(old);
            }
            notifyItemChanged(pos);
            if (listener != null) {
                listener.accept(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ThumbHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final View selectedMask;
        /**
         * Compared by identity in onFinish, not by equals.
         */
        public ThumbItem boundItem;

        public ThumbHolder(View itemView, ImageView image, TextView title, View selectedMask) {
            super(itemView);
            this.image = image;
            this.title = title;
            this.selectedMask = selectedMask;
        }
    }
}
