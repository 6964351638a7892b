/*
 * Builds each row from the thumb_view_with_title layout at the fixed pixel size, with a
 * SafeImageView added to its previewbar. Binding sets the title, the selection mask and the image,
 * which comes from the bitmap when present or is loaded by URL through ImageLoader. A tap moves
 * selectedIndex, redraws the old and new rows and reports the position to the listener.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.editor.ItemSelectListener;
import layout.common.SafeImageView;

/**
 * A strip of titled thumbnails (images by URL, e.g. "drawable://", "file://" or "http://"), one
 * of them selected; a tap selects a thumbnail and reports its position.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
    /** One thumbnail: its image URL, its title, and a ready bitmap that stands in for the URL. */
    public static class ThumbnailItem {
        public final String url;
        public final String name;
        public final Bitmap bitmap;

        public ThumbnailItem(String url, String name, Bitmap bitmap) {
            this.url = url;
            this.name = name;
            this.bitmap = bitmap;
        }
    }

    public final Context context;
    public final List<ThumbnailItem> items;
    public final int width;
    public final int height;
    public ItemSelectListener listener;
    /**
     * With -1, or any index outside the list, no row shows the mask, because no position equals
     * it.
     */
    public int selectedIndex = -1;

    /** width and height of each thumbnail in dp. */
    public ThumbnailAdapter(Context context, List<ThumbnailItem> items, int width, int height) {
        this.context = context;
        this.items = items;
        // Converted once here, so width and height hold pixels, not the dp passed in.
        this.width = DeviceUtils2.toPixels(width, context);
        this.height = DeviceUtils2.toPixels(height, context);
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /** Marks one index selected (-1: none); the caller notifies the change. */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.thumb_view_with_title, parent, false);
        // Every row gets the fixed thumbnail size, whatever size the layout's root asks for.
        row.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        SafeImageView image = new SafeImageView(context);
        // FIT_CENTER shows the whole image inside the frame and keeps its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ((FrameLayout) row.findViewById(R.id.previewbar)).addView(image,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ThumbnailHolder(row, image, row.findViewById(R.id.textView), row.findViewById(R.id.selected_mask));
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        ThumbnailItem item = items.get(position);
        holder.title.setText(item.name);
        // This is set on every bind because holders are reused; INVISIBLE keeps the mask's space,
        // so a change of selection does not move the row's content.
        holder.selectedMask.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        if (item.bitmap != null) {
            holder.image.setImageBitmap(item.bitmap);
        } else {
            ImageLoader.getInstance().displayImage(item.url, holder.image);
        }
        // The tap reads the holder's current position rather than the bound one, which may be
        // stale after items are inserted or removed.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // A row that is being removed has no position, and the tap is then ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Example: with row 2 selected, a tap on row 5 sets selectedIndex to 5 and redraws
            // only rows 2 and 5.
            int old = selectedIndex;
            selectedIndex = pos;
            // The range check skips -1 and any index left over after the list shrank.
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
        // A null list reads as empty.
        return items == null ? 0 : items.size();
    }

    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final View selectedMask;

        public ThumbnailHolder(View itemView, ImageView image, TextView title, View selectedMask) {
            super(itemView);
            this.image = image;
            this.title = title;
            this.selectedMask = selectedMask;
        }
    }
}
