/*
 * Feeds a RecyclerView grid of album media, each cell a PicItem, with view type 1 for videos and 0
 * for everything else. New content arrives through setItems, which cancels any diff still running
 * and hands the current and new lists to ListDiffUtil.submitDiff with a fresh CancelFlag. Each
 * bind widens the recorded range of bound positions, sets the cell's delete mode from the
 * selectable flag, and wires a tap that passes that item to the click listener. applyFilter stores
 * the filter flags and scrolls back to the top only when the query text changes.
 */
package gallery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.data.album.IAlbumMedia;
import com.elrirel.utils.CancelFlag;

import app.ui.ListDiffUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import layout.album.PicItem;

import app.editor.MediaClickListener;

import pl.droidsonroids.gif.GifImageView;

public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.PicViewHolder> {

    /**
     * Held weakly so the adapter does not keep the list view reachable; once it has been
     * collected, applyFilter simply skips the scroll.
     */
    public final WeakReference<RecyclerView> recyclerRef;
    /**
     * Wrapped with Collections.synchronizedList, so each single size or get call is synchronized;
     * getItemCount, getItemViewType and onBindViewHolder all read it.
     */
    public List<IAlbumMedia> items = Collections.synchronizedList(new ArrayList<IAlbumMedia>());
    public Context context;
    public String query;
    public MediaClickListener<IAlbumMedia> clickListener;
    public boolean multiSelect;
    public boolean includeImages = false, includeVideos = false;
    public boolean selectable = false;
    /**
     * Starting at MAX_VALUE and -1 lets the first bind set both bounds; binding 4, then 9, then 2
     * leaves min 2 and max 9. Nothing in this class ever narrows them again.
     */
    public int minPosition = Integer.MAX_VALUE;
    public int maxPosition = -1;
    /**
     * Flag of the diff last started by setItems, kept so the next call can cancel it.
     */
    public CancelFlag diffTask;

    public MediaGridAdapter(Context ctx, RecyclerView rv, boolean multiSelect) {
        this.context = ctx;
        this.multiSelect = multiSelect;
        this.recyclerRef = new WeakReference<>(rv);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public String getQuery() {
        return query;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever it moves.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A negative or out-of-range position falls through to type 0 rather than throwing.
        if (position < 0) return 0;
        if (items != null && items.size() > position && items.get(position).isVideo())
            return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(final PicViewHolder viewHolder, final int position) {

        if (position < 0) return;

        if (minPosition > position)
            minPosition = position;
        if (maxPosition < position)
            maxPosition = position;

        final IAlbumMedia pic = items.get(position);
        PicItem picItem = viewHolder.picItem;
        // selectable is applied on every bind, which is why setSelectable rebinds all rows.
        picItem.showDelete = selectable;
        picItem.setMediaUrl(pic, pic.isVideo());

        // Only set when a listener exists; the click closure captures the item from this bind, not
        // a position.
        if (clickListener != null) {
            viewHolder.getPicView().setLongClickable(true);
            viewHolder.getPicView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.accept(pic);
                }
            });
        }
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        PicItem item = new PicItem(context);
        PicViewHolder picViewHolder = new PicViewHolder(item);
        picViewHolder.picItem = item;
        return picViewHolder;
    }

    @Override
    public void onViewRecycled(PicViewHolder holder) {
        // Calls setCancel on the PicItem as its holder is recycled, before it is bound to another
        // item.
        holder.picItem.setCancel();
    }

    public void applyFilter(String query, boolean includeImages, boolean includeVideos) {
        this.includeImages = includeImages;
        this.includeVideos = includeVideos;
        // TextUtils.equals counts two nulls as equal, so clearing an already empty query does not
        // scroll.
        if (!TextUtils.equals(query, this.query)) {
            this.query = query;
            RecyclerView rv = recyclerRef.get();
            if (rv != null) {
                rv.scrollToPosition(0);
            }
        }
    }

    public static class PicViewHolder extends RecyclerView.ViewHolder {
        public PicItem picItem;

        public PicViewHolder(View view) {
            super(view);
        }

        public GifImageView getPicView() {
            return picItem.getView();
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setClickListener(MediaClickListener listener) {
        clickListener = listener;
    }

    public void setItems(List<IAlbumMedia> newItems) {
        // cancel a diff that is still running before starting a new one
        if (diffTask != null) {
            diffTask.cancel();
        }
        // Each submission gets its own flag, with the live items list passed as the old list.
        diffTask = new CancelFlag();
        ListDiffUtil.submitDiff(this, items, diffTask, newItems, null);
    }
}
