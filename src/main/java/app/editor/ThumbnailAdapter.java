/*
 * Feeds a RecyclerView of frame thumbnails, each with a selection flag and a bitmap loaded in the
 * background. setPhotos copies the frames, registers photoListener on each and builds one
 * unselected ItemState per frame, so photos and states stay the same length and getItemCount can
 * read states. onBindViewHolder records the bound position and wires a click handler that makes
 * its item the single selection. It then starts a ThumbnailLoadTask, which fetches the bitmap and
 * hands a ThumbnailBindTask to ThreadUtils.runOnUiThread. Selection changes update visible masks
 * directly through the weak holder references in ItemState instead of notifying the adapter.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.gif.frame.RenderListener;
import model.Frame;
import model.FrameAction;
import holders.ThumbViewHolder;
import layout.common.SafeImageView;

public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the selection flag for one position plus a weak link to the holder currently showing
     * it. onBindViewHolder sets the link and onViewRecycled clears it, so show/hideSelection can
     * toggle a mask without rebinding.
     */
    public class ItemState {
        public boolean selected;
        public WeakReference<ThumbViewHolder> holder;

        public ItemState(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public Context context;
    public int totalCount;
    public LayoutInflater inflater;


    public LinearLayoutManager layoutManager;

    public View.OnClickListener itemClickListener;

    public List<Frame> photos = new ArrayList<>();

    /**
     * Frames report changes here. indexOf matches by equals and returns -1 for a frame no longer
     * in the list, which is ignored. Rendered bitmaps and rotation changes trigger no refresh.
     */
    public RenderListener photoListener = new RenderListener() {
        @Override
        public void onBitmapRendered(Bitmap bitmap, Frame item) {

        }

        @Override
        public void onRotationChanged(int from, int to) {

        }

        @Override
        public void onContentChanged(Frame item) {
            int index = photos.indexOf(item);
            if (index >= 0) {
                ThumbnailAdapter.this.notifyItemChanged(index);
            }
        }

        @Override
        public void onEffectsChanged(List<FrameAction> actions, Frame item) {
            int index = photos.indexOf(item);
            if (index >= 0) {
                ThumbnailAdapter.this.notifyItemChanged(index);
            }
        }
    };

    public boolean showTitle;
    public ItemSelectListener selectListener;

    public ThumbnailAdapter(Context context, LinearLayoutManager layoutManager, boolean showTitle) {
        this.context = context;
        this.layoutManager = layoutManager;
        inflater = LayoutInflater.from(context);
        this.showTitle = showTitle;
    }

    public List<ItemState> states = new ArrayList<>();

    @Override
    public int getItemCount() {
        return states.size();
    }

    /**
     * Marks the inclusive range start..end selected. Only items not already selected are touched,
     * and their mask is shown only if a live holder is still attached. The size check ends the
     * loop at once on an empty list, but any other index past the end throws.
     */
    public final void showSelection(int start, int end) {

        for (int i = start; i <= end && states.size() > 0; i++) {
            ItemState state = states.get(i);
            if (!state.isSelected()) {
                state.setSelected(true);
                if (state.holder != null) {

                    ThumbViewHolder h = state.holder.get();
                    if (h != null)
                        h.selectedMask.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Inclusive counterpart of showSelection, with no empty-list guard; an end below start, as in
     * hideSelection(0, -1), runs zero times.
     */
    public final void hideSelection(int start, int end) {
        for (int i = start; i <= end; i++) {
            ItemState state = states.get(i);
            if (state.isSelected()) {
                state.setSelected(false);
                if (state.holder != null) {

                    ThumbViewHolder h = state.holder.get();
                    if (h != null)
                        h.selectedMask.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public int defaultColor = Color.TRANSPARENT;
    /**
     * Background colour per adapter position, looked up by the bind task. Positions without an
     * entry use defaultColor, and TRANSPARENT selects a drawable resource instead of a flat
     * colour.
     */
    public HashMap<Integer, Integer> colorByPosition = new HashMap<>();

    public class ThumbnailLoadTask implements Runnable {

        public final ThumbnailAdapter adapter;
        public final int position;
        public final int bindPosition;
        public final ThumbViewHolder holder;
        public final Frame frame;

        /**
         * The frame is read from photos here, on the calling thread, so the background run works
         * on that exact object even if the list changes later.
         */
        public ThumbnailLoadTask(ThumbnailAdapter adapter, int position, int bindPosition, ThumbViewHolder holder) {
            this.adapter = adapter;
            this.frame = adapter.photos.get(position);
            this.position = position;
            this.bindPosition = bindPosition;
            this.holder = holder;
        }

        @Override
        public void run() {
            // A null bitmap ends the task without touching the holder, leaving whatever it showed
            // before.
            Bitmap bitmap = frame.getBitmap(true);
            if (bitmap == null)
                return;
            ThreadUtils.runOnUiThread(new ThumbnailBindTask(this, bitmap));
        }

        public class ThumbnailBindTask implements Runnable {
            public final ThumbnailLoadTask loadTask;
            public final Bitmap bitmap;

            public ThumbnailBindTask(ThumbnailLoadTask loadTask, Bitmap bitmap) {
                this.loadTask = loadTask;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                // skip if the holder was rebound to another position meanwhile
                if (loadTask.bindPosition == loadTask.holder.boundPosition
                        && loadTask.bindPosition < loadTask.adapter.photos.size()
                        && loadTask.adapter.photos.get(loadTask.bindPosition) == loadTask.frame) {
                    //thumbnail size
                    MySize s = new MySize();
                    // Width and height come from the bitmap, go through BitmapUtils.fitInside with
                    // the 74 by 54 bounds, then through DeviceUtils2.toPixels. The result replaces
                    // the thumbnail view's layout params, centred in its frame.
                    s.height = bitmap.getHeight();
                    s.width = bitmap.getWidth();
                    s = BitmapUtils.fitInside(s, 74, 54);
                    s.width = DeviceUtils2.toPixels(s.width, loadTask.adapter.context);
                    s.height = DeviceUtils2.toPixels(s.height, loadTask.adapter.context);
                    FrameLayout.LayoutParams org = new FrameLayout.LayoutParams(s.width, s.height);
                    org.gravity = Gravity.CENTER;

                    loadTask.holder.thumbView.setLayoutParams(org);

                    loadTask.holder.thumbView.setImageBitmap(bitmap);


                    int color = 0;
                    // The key is the bind position, so colours follow adapter positions, not
                    // frames; a frame moved by setPhotos takes the colour of its new slot.
                    if (loadTask.adapter.colorByPosition.get(loadTask.bindPosition) != null) {
                        color = loadTask.adapter.colorByPosition.get(loadTask.bindPosition);
                    } else {
                        color = loadTask.adapter.defaultColor;
                    }
                    if (color == Color.TRANSPARENT) {
                        loadTask.holder.thumbView.setBackgroundResource(R.drawable.repeat_transparentbg);

                    } else {

                        loadTask.holder.thumbView.setBackgroundColor(color);
                    }
                }
            }
        }
    }

    /**
     * Can run on a background thread. The pixel bounds and timings computed here are not used; the
     * result is the frame's own thumbnail, and null means nothing is bound.
     */
    public Bitmap loadBitmap(int pos) {


        MySize thumbBoundsInDP = new MySize(74, 54);
        thumbBoundsInDP.width = DeviceUtils2.toPixels(thumbBoundsInDP.width, context);
        thumbBoundsInDP.height = DeviceUtils2.toPixels(thumbBoundsInDP.height, context);

        long s = System.currentTimeMillis();
        Bitmap bitmap = photos.get(pos).getBitmap(true);
        long e = System.currentTimeMillis();
        return bitmap;
    }

    /**
     * With a non-empty list, each frame of this.photos is selected if the list contains it (equals
     * match) and deselected otherwise. For example, frames A, B, C with [B] leave only B selected.
     * A null or empty list deselects everything; with no frames that is hideSelection(0, -1),
     * which does nothing.
     */
    public void updateSelection(List<Frame> photos) {

        //set the given photos to selected
        if (photos != null && photos.size() > 0) {
            int i = 0;

            for (Frame photo : this.photos) {
                if (photos.contains(photo)) {
                    showSelection(i, i);
                } else {
                    hideSelection(i, i);
                }
                i++;
            }
        } else {
            hideSelection(0, this.photos.size() - 1);
        }

    }

    /**
     * Selects only the given frame, then scrolls to it when it is in the list and a layout manager
     * was supplied; a frame not in the list just clears the selection.
     */
    public void scrollToPhoto(Frame photo) {
        List<Frame> l = new ArrayList<>();
        l.add(photo);
        selectPhotos(l);
        int pStart = this.photos.indexOf(photo);
        if (pStart >= 0) {
            if (layoutManager != null)
                layoutManager.scrollToPosition(pStart);
        }
    }

    public void selectPhotos(List<Frame> photos) {
        updateSelection(photos);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The listener is removed from the old frames before the list is cleared, so they stop
     * refreshing this adapter. The new frames are copied into the adapter's own list, and every
     * selection is reset to unselected.
     */
    public void setPhotos(List<Frame> photos) {


        for (Frame p : this.photos) {
            p.removeListener(photoListener);
        }
        this.photos.clear();
        this.photos.addAll(photos);
        this.states.clear();

        for (int i = 0; i < this.photos.size(); i++) {
            this.photos.get(i).addListener(photoListener);
            ItemState s = new ItemState(false);
            states.add(s);
        }

        totalCount = photos.size();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ThumbViewHolder thumbViewHolder = (ThumbViewHolder) holder;
        // ThumbnailBindTask and onViewRecycled compare against boundPosition, so it must be set
        // before loadThumbnail starts.
        thumbViewHolder.boundPosition = position;
        thumbViewHolder.rootView.setTag(new WeakReference<>(thumbViewHolder));

        // For example, position 0 of 5 items shows "1/5".
        thumbViewHolder.titleView.setText(String.format("%d/%d", position + 1, states.size()));

        ItemState state = states.get(position);
        state.holder = new WeakReference<>(thumbViewHolder);

        if (state.isSelected()) {
            thumbViewHolder.selectedMask.setVisibility(View.VISIBLE);
        } else {
            thumbViewHolder.selectedMask.setVisibility(View.GONE);
        }

        // The listener captures this bind's position. A click selects that item alone and
        // deselects every other, then calls selectListener with the position and itemClickListener
        // with the view.
        thumbViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < states.size(); i++) {
                    ItemState item = states.get(i);
                    if (position == i) {
                        if (!item.isSelected()) {
                            item.setSelected(true);
                            if (item.holder != null) {
                                ThumbViewHolder holder = item.holder.get();
                                if (holder != null)
                                    holder.selectedMask.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (item.selected) {
                            item.setSelected(false);
                            if (item.holder != null) {
                                ThumbViewHolder holder = item.holder.get();
                                if (holder != null)
                                    holder.selectedMask.setVisibility(View.GONE);
                            }
                        }
                    }

                }
                if (selectListener != null) {
                    selectListener.accept(position);
                }

                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });

        loadThumbnail(position, thumbViewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated layout must contain textView, selected_mask and previewbar. The
        // SafeImageView is added into previewbar filling it, and the bind task later replaces its
        // layout params with the fitted size.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.thumb_view_with_title, parent, false);
        TextView title = (TextView) v.findViewById(R.id.textView);
        FrameLayout selectedMask = (FrameLayout) v.findViewById(R.id.selected_mask);
        FrameLayout previewBar = (FrameLayout) v.findViewById(R.id.previewbar);
        SafeImageView thumb = new SafeImageView(this.context);
        int padding = DeviceUtils2.toPixels(3, context);
        thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumb.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewBar.addView(thumb);
        return new ThumbViewHolder(v, thumb, title, selectedMask);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ThumbViewHolder viewHolder = (ThumbViewHolder) holder;
        // The size check avoids indexing past the end when the list has shrunk since this holder
        // was bound.
        if (states.size() > viewHolder.boundPosition) {

            ItemState state = states.get(viewHolder.boundPosition);
            if (state != null) {
                state.holder = null;
            }
        }
    }


    public void loadThumbnail(int position, ThumbViewHolder holder) {
        // The position is passed twice: once as the frame index to read, and once as the bind
        // position that the UI-side check compares with holder.boundPosition.
        ThumbnailLoadTask task = new ThumbnailLoadTask(this, position, position, holder);
        ThreadUtils.runInBackground(task);
    }

}
