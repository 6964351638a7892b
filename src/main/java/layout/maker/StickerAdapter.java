/*
 * Shows a filtered subset of sticker items in a RecyclerView, each as a square image sized from a
 * quarter of the screen width. setItems stores the full list and gets from StickerFilter the
 * indices of the items to show. Adapter positions index into that visiblePositions list, and
 * clicks report the matching index in the full items list. Image URLs come from MySetting, and
 * images are cleared when a holder is recycled.
 */
package layout.maker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.StickerFilter;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import layout.common.views.MyImageView;

import app.lorrelin.MySetting;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    public final String tag = "MyStickerAdapter";
    public final int defaultViewType = 0;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Holds only the URL of the most recently bound item.
     */
    public String currentUrl;
    public OnStickerClickListener listener;
    public List<MyStickerItem> items = new ArrayList<>();

    /**
     * Adapter position p shows items.get(visiblePositions.get(p)); the size of this list is the
     * item count.
     */
    public List<Integer> visiblePositions = new ArrayList<>();

    public StickerAdapter(Context ctx, List<MyStickerItem> items) {
        this.inflater = LayoutInflater.from(ctx);
        context = ctx;
        setItems(items);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public int getItemViewType(int position) {
        return defaultViewType;
    }

    @Override
    public int getItemCount() {
        return visiblePositions.size();
    }

    /**
     * Replaces both lists together so the indices always refer to the current list; the
     * RecyclerView is not notified here.
     */
    public void setItems(List<MyStickerItem> list) {
        items = list;
        visiblePositions = StickerFilter.visiblePositions(items);

    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        MyStickerItem item = items.get(visiblePositions.get(position));
        if (item != null) {

            currentUrl = MySetting.getInstance().getStickerImageUrl(item);

            //set holder info here
            if (holder.imageView != null) {
                // The image side is w minus toPixels(20), and margins of toPixels(10) on each side
                // bring the cell back to about w, a quarter of the screen width.
                int w = BitmapUtils.getScreenSize(context).width / 4;
                ViewGroup.MarginLayoutParams mParams = new LinearLayout.LayoutParams(w - DeviceUtils2.toPixels(20, context), w - DeviceUtils2.toPixels(20, context));
                int margin = DeviceUtils2.toPixels(10, context);
                mParams.setMargins(margin, margin, margin, margin);
                holder.imageView.setLayoutParams(mParams);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.sticker_base_black));
                holder.imageView.setImageUrl(currentUrl, null, false,item.fileSizeInBytes);
            }

            // A click handler is attached only if a listener was set before this bind.
            if (listener != null) {
                holder.imageView.setImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time instead of the bound one, so the right
                        // item is reported after moves; the bounds check covers a list that shrank
                        // since binding. The listener gets the index in items, not the adapter
                        // position.
                        int pos = holder.getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION && pos < visiblePositions.size()) {
                            listener.onItemClick(holder.itemView, visiblePositions.get(pos));
                        }
                    }
                });
            }
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sticker_item, parent, false);
        StickerViewHolder holder = new StickerViewHolder(view);

        holder.imageView = (MyImageView) view.findViewById(R.id.sticker_item_gif_id);
        return holder;

    }

    @Override
    public void onViewRecycled(StickerViewHolder holder) {
        super.onViewRecycled(holder);
        // Drops the drawable so a reused cell does not keep showing the previous sticker.
        holder.clearImage();
    }

    public void setListener(OnStickerClickListener listener) {

        this.listener = listener;

    }

    public interface OnStickerClickListener {

        void onItemClick(View vw, int position);

    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {

        public MyImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);

        }

        public void clearImage() {
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public void finalize() throws Throwable {
            super.finalize();
            clearImage();
        }
    }

}
