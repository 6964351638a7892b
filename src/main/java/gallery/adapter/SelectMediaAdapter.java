/*
 * Shows the chosen media as a row of thumbnails, each with a delete icon and a play badge, and
 * reports the bound position to a listener when delete is tapped. Every holder carries a
 * CancelFlag that drawThumb receives; recycling cancels it and installs a fresh one. As a
 * SegmentTouchCallback listener, onMove only calls notifyItemMoved, while onSwiped and onClear do
 * nothing.
 */
package gallery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.data.album.IAlbumMedia;
import com.elrirel.utils.CancelFlag;

import java.util.List;

import layout.album.SelectItem;

import app.editor.ItemSelectListener;

import org.jetbrains.annotations.NotNull;

import pl.droidsonroids.gif.GifImageView;

import app.segment.SegmentTouchCallback;

public class SelectMediaAdapter extends RecyclerView.Adapter<SelectMediaAdapter.SelectViewHolder>
    implements SegmentTouchCallback.SegmentActionListener, SegmentTouchCallback.ClearListener {

    public Context context;
    public List<IAlbumMedia> items;
    public ItemSelectListener positionListener;

    public SelectMediaAdapter(Context context, List<IAlbumMedia> items) {
        this.context = context;
        this.items = items;
    }

    public static class SelectViewHolder extends RecyclerView.ViewHolder {

        public GifImageView gifView;
        public ImageView deleteView;
        public ImageView playView;
        /**
         * Replaced in onViewRecycled after being cancelled, so each new bind gets an uncancelled
         * flag.
         */
        public CancelFlag thumbLoader = new CancelFlag();

        public SelectViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, final int position) {
        final IAlbumMedia media = items.get(position);
        // Videos always show the play badge with the normal play icon.
        if (media.isVideo()) {
            media.drawThumb(holder.gifView, holder.thumbLoader);
            holder.playView.setVisibility(View.VISIBLE);
            holder.playView.setImageResource(R.drawable.jc_play_normal);
        } else {
            // Hidden first so a recycled holder does not keep a badge from its earlier item; shown
            // again with the gif badge only when the item is both too big for an animated preview
            // and a GIF or WebP.
            holder.playView.setVisibility(View.GONE);
            if (media.onlyShowStaticPreviewBecauseTooBig() && media.isGifOrWebp()) {
                holder.playView.setVisibility(View.VISIBLE);
                holder.playView.setImageResource(R.drawable.gif_play_small);
            }
            media.drawThumb(holder.gifView, holder.thumbLoader);
        }

        if (positionListener != null) {
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position captured at bind time, not the holder's current adapter
                    // position.
                    positionListener.accept(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever a row moves.
        return position;
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        SelectItem item = new SelectItem(context);
        SelectViewHolder viewHolder = new SelectViewHolder(item);
        // The holder's views come from the SelectItem getters, so binding never searches the view
        // tree.
        viewHolder.gifView = item.getmImageView();
        viewHolder.deleteView = item.getDeleteImg();
        viewHolder.playView = item.getPlayImg();
        return viewHolder;
    }

    @Override
    public void onViewRecycled(@NonNull @NotNull SelectViewHolder holder) {
        super.onViewRecycled(holder);
        // Cancels thumbnail work started for the old item before the holder is bound to another
        // one.
        holder.thumbLoader.cancel();
        holder.thumbLoader = new CancelFlag();
    }

    public void setPositionListener(ItemSelectListener positionListener) {
        this.positionListener = positionListener;
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Only tells RecyclerView about the moved row; items itself is left unchanged here.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwiped(int position) {

    }

    @Override
    public void onClear() {
    }
}
