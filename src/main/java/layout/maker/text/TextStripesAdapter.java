/*
 * Feeds a horizontal RecyclerView strip of text textures in which adapter position 0 is an add
 * tile, position 1 is a no-texture tile, and each later position p shows items.get(p - 2).
 * Selection lives in two places: selectedPosition, an adapter position, and selectedHolder, the
 * holder last bound or clicked as selected. Click handlers change the old and new holders'
 * selected look in place instead of rebinding them. Taps go to three listeners: the add tile to
 * addClickListener, a texture or the no-texture tile to itemClickListener (null meaning no
 * texture), and a repeat tap on the selected texture to selectedClickListener. Some methods take
 * list indexes and others adapter positions, which differ by two.
 */
package layout.maker.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.data.maker_entity.FontStripesItem;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.BitmapUtils;
import app.drawable.DrawableCreator;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

import layout.common.views.MyImageView;
import pl.droidsonroids.gif.FrameDecoderDrawable;
import pl.droidsonroids.gif.FrameDecoder;

/**
 * 文字模板，列表
 *
 */
public class TextStripesAdapter extends RecyclerView.Adapter<TextStripesAdapter.StripesViewHolder> {
    /**
     * Built once from the constructor's context and used by onCreateViewHolder for every row.
     */
    public LayoutInflater inflater;
    public Context context;
    /**
     * When false, onCreateViewHolder hides the set button and no selection change ever shows it.
     */
    public boolean showSetButton = true;
    /**
     * Holds only the textures, while getItemCount adds two rows for the fixed tiles. The
     * constructor replaces this with the caller's own list, so both sides read and change the same
     * list.
     */
    public List<FontStripesItem> items = new ArrayList<>();
    /**
     * Set whenever a selected row is bound or a tile is clicked, and only ever overwritten, never
     * cleared. A click uses it to unmark the previous tile without a rebind.
     */
    public StripesViewHolder selectedHolder = null;
    // 被选中的条目位置
    public int selectedPosition = 1;
    /**
     * When true, onBindViewHolder gives position 0 a 20 dp left margin instead of 5 dp.
     */
    public boolean hasLeadingOffset = false;
    /**
     * Turned on by the first addOrReplaceItem call so that later calls overwrite that slot instead
     * of inserting again. Nothing in this class turns it off.
     */
    public boolean hasPendingInsert = false;

    /**
     * position is a list index. The first call inserts and refreshes every row. Later calls remove
     * the entry at position, put item in its place and refresh one row. Example: a first call with
     * 0 shifts every texture right by one, and a second call with 0 replaces that entry and
     * notifies adapter row 2.
     */
    public void addOrReplaceItem(FontStripesItem item, int position) {
        // 如果y有临时条目，无条件替换
        if (hasPendingInsert) {
            items.remove(position);
            items.add(position, item);
            // 列表前两项是添加和无纹理，所以位置加2
            notifyItemChanged(position + 2);
        } else {
            hasPendingInsert = true;
            items.add(position, item);
            // An insert shifts every later row, so the whole list is refreshed instead of one row.
            notifyDataSetChanged();
        }
    }


    /**
     * objects becomes the backing list directly, and a null list makes getItemCount return 0.
     */
    public TextStripesAdapter(Context context, List<FontStripesItem> objects, boolean showSetBt) {
        super();
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        this.context = context;
        items = objects;
        showSetButton = showSetBt;
    }

    public interface OnItemClickListener {
        void onItemClick(FontStripesItem bean);
    }

    public final int TYPE_ITEM = 0;
    public final int TYPE_ADD = 1;
    public final int TYPE_NONE = 2;

    /**
     * The layout is fixed: 0 is the add tile, 1 is the no-texture tile, and 2 and up are textures,
     * whatever the list size.
     */
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_ADD;
        }
        if (position == 1) {
            return TYPE_NONE;
        }
        return TYPE_ITEM;
    }

    /**
     * Maps an adapter position to a listener call. Position 1 reports null, and p ≥ 2 reports
     * items.get(p - 2). Position 0 and anything at or beyond items.size() + 2 are ignored.
     * Example: with 3 items, positions 2 to 4 report items 0 to 2, and 5 does nothing.
     */
    public void onItemClicked(int position) {
        if (itemClickListener != null) {
            if (items != null && position > 0 && position < items.size() + 2) {
                if (position > 1)
                    itemClickListener.onItemClick(items.get(position - 2));
                else {
                    itemClickListener.onItemClick(null);
                }
            }
        }
    }

    /**
     * Fired when the already selected texture is tapped again, but only while the set button is
     * enabled.
     */
    public interface OnSelectedClickListener {
        void onSelectedItemReclick();
    }

    public interface OnAddClickListener {
        void onAddClick();
    }

    public OnAddClickListener addClickListener;

    public void setAddClickListener(OnAddClickListener cl) {
        addClickListener = cl;
    }

    public OnSelectedClickListener selectedClickListener;

    public void setSelectedClickListener(OnSelectedClickListener cl) {
        selectedClickListener = cl;
    }


    @Override
    public int getItemCount() {
        // A null list shows nothing at all, not even the two fixed tiles.
        if (items != null) {
            return items.size() + 2;
        }
        return 0;
    }

    /**
     * Returns null while the no-texture or add tile is selected, or when selectedPosition lies
     * past the end of the list.
     */
    public FontStripesItem getSelectedItem() {
        if (selectedPosition >= 2 && selectedPosition - 2 < items.size()) {
            return items.get(selectedPosition - 2);
        }
        return null;
    }

    public List<FontStripesItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(StripesViewHolder holder, final int position) {
        int screenWidth = BitmapUtils.getScreenSize(context).width;
        // Every tile is a square one fifth of the screen width wide, before margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth / 5, screenWidth / 5);

        int margin = DeviceUtils2.toPixels(5, context);
        int frame = DeviceUtils2.toPixels(1, context);

        // 第一个条目左边距加大
        int offset = DeviceUtils2.toPixels(20, context);
        if (hasLeadingOffset && position == 0) {
            params.setMargins(offset
                    , margin, margin, margin);
        } else {
            params.setMargins(margin, margin, margin, margin);
        }

        holder.layoutRoot.setLayoutParams(params);
        // The 1 dp padding on all sides insets the card inside layoutRoot.
        holder.layoutRoot.setPadding(frame, frame, frame, frame);

        // All view types share one layout, and recycled holders keep their previous state, so each
        // branch sets the visibility of every part it uses.
        if (getItemViewType(position) == TYPE_ITEM) {
            holder.cardView.setRadius(DeviceUtils2.toPixels(5, context));
            holder.noTextureLayout.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            // The two fixed tiles come first, so adapter position 5 reads list index 3.
            final FontStripesItem item = items.get(position - 2);

            if (holder.imageView != null) {
                // Selection is applied again on every bind because a recycled holder still looks
                // the way its previous row did.
                if (selectedPosition == position) {
                    selectedHolder = holder;
                    holder.layoutRoot.setSelected(true);
                    if (showSetButton) {
                        holder.setButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.layoutRoot.setSelected(false);
                    if (showSetButton) {
                        holder.setButton.setVisibility(View.GONE);
                    }
                }

                // Only http and https paths are loaded by URL. Every other scheme is decoded from
                // getUri() into a frame decoder and shown as a drawable.
                ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(item.getPath());
                if (scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTPS) {
                    holder.imageView.setImageUrl(item.getPath(),null,false,0);
                } else {
                    FrameDecoder gifDrawable = DrawableCreator.createDrawable(item.getUri());
                    FrameDecoderDrawable drawable = new FrameDecoderDrawable(gifDrawable);
                    holder.imageView.setImageDrawable(drawable);
                }

                holder.imageView.gestureEnabled = false;
                // Stored here so that the click handler reads the position this holder was last
                // bound to, not a stale one.
                holder.position = position;
                holder.imageView.setImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected texture only fires the reclick listener and leaves
                        // the selection unchanged. Any other tap unmarks the previous holder in
                        // place, including its no-texture flag in case it was the none tile.
                        if (selectedHolder != null) {
                            if (selectedPosition == position) {
                                if (showSetButton && selectedClickListener != null) {
                                    selectedClickListener.onSelectedItemReclick();
                                }
                                return;
                            } else {
                                selectedHolder.layoutRoot.setSelected(false);
                                if (showSetButton) {
                                    selectedHolder.setButton.setVisibility(View.GONE);
                                }
                                selectedHolder.noTextureLayout.setSelected(false);
                            }
                        }
                        holder.layoutRoot.setSelected(true);
                        if (showSetButton) {
                            holder.setButton.setVisibility(View.VISIBLE);
                        }
                        selectedHolder = holder;
                        selectedPosition = holder.position;
                        if (itemClickListener != null) {
                            // Texture rows are always bound at position 2 or higher, so this check
                            // only logs.
                            if (holder.position > 1) {
                                FontStripesItem bean = items.get(holder.position - 2);
                                itemClickListener.onItemClick(bean);
                            } else {
                                AppLog.error(TAG, "viewHolder.position <= 0,should not happen," + holder.position);
                            }
                        }
                    }
                });
            }
        } else if (getItemViewType(position) == TYPE_ADD) {
            // The add tile has square corners and no set button, and it never takes part in
            // selection.
            holder.cardView.setRadius(0);
            holder.setButton.setVisibility(View.GONE);
            holder.noTextureLayout.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.segment_add));
            holder.imageView.gestureEnabled = false;
            holder.imageView.setImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addClickListener != null) {
                        addClickListener.onAddClick();
                    }
                }
            });
        } else if (getItemViewType(position) == TYPE_NONE) {
            if (selectedPosition == position) {
                selectedHolder = holder;
                holder.noTextureLayout.setSelected(true);
            } else {
                holder.noTextureLayout.setSelected(false);
            }
            holder.setButton.setVisibility(View.GONE);
            holder.noTextureLayout.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            // If selectedHolder is still null, or this tile already holds the selection, a tap
            // does nothing and fires no callback.
            holder.noTextureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedHolder != null && selectedHolder != holder) {
                        selectedHolder.layoutRoot.setSelected(false);
                        if (showSetButton) {
                            selectedHolder.setButton.setVisibility(View.GONE);
                        }
                        holder.noTextureLayout.setSelected(true);

                        selectedHolder = holder;
                        // The position is hard-coded to 1 because the no-texture tile never moves.
                        selectedPosition = 1;
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public StripesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three view types inflate the same layout, and onBindViewHolder chooses which parts
        // to show.
        View view = inflater.inflate(R.layout.stripes_item, parent, false);

        StripesViewHolder stripesViewHolder = new StripesViewHolder(view);
        stripesViewHolder.layoutRoot = (RelativeLayout) view.findViewById(R.id.view_layout);
        stripesViewHolder.cardView = (CardView) view.findViewById(R.id.card_view);
        stripesViewHolder.imageView = (MyImageView) view.findViewById(R.id.item_image);
        stripesViewHolder.imageView.setMyScaleType(ImageView.ScaleType.CENTER_CROP);
        stripesViewHolder.imageView.setBackgroundColor(Color.TRANSPARENT);

        stripesViewHolder.setButton = (ImageView) view.findViewById(R.id.stripes_set_bt);
        if (showSetButton) {
            stripesViewHolder.setButton.setVisibility(View.VISIBLE);
        } else {
            stripesViewHolder.setButton.setVisibility(View.GONE);
        }
        stripesViewHolder.noTextureLayout = (FrameLayout) view.findViewById(R.id.notexture);

        return stripesViewHolder;
    }

    public class StripesViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layoutRoot;
        public CardView cardView;
        public MyImageView imageView;
        public ImageView setButton;
        public FrameLayout noTextureLayout;
        public int position;//添加一个点击事件需要用到的属性

        public StripesViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Takes an adapter position. It unmarks the previous holder in place but neither marks the new
     * row nor notifies the adapter, so the new selection appears only when that row is next bound.
     */
    public void setSelectedPosition(int newPosition) {
        if (selectedPosition != newPosition) {
            selectedPosition = newPosition;
            if (selectedHolder != null) {
                selectedHolder.layoutRoot.setSelected(false);
                selectedHolder.noTextureLayout.setSelected(false);
                if (showSetButton) {
                    selectedHolder.setButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 通过uri，选中相应的条目
     *
     * @param uri
     * @param selectItem 为true且找到该条目时选中它，否则选中无纹理条目
     */
    public void selectItemByUri(String uri, boolean selectItem) {
        // Linear search with TextUtils.equals, where the first match wins and a null uri matches
        // the first item with a null uri.
        int i = 0;
        for (; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getUri(), uri)) break;
        }
        // Example: a match at list index 3 sets selectedPosition to 5, and only the old row and
        // row 5 are rebound.
        if (i < items.size() && selectItem) {
            int oldSelection = selectedPosition;
            selectedPosition = i + 2;
            // 只更新相应的条目，不用刷新dataSet
            notifyItemChanged(oldSelection);
            notifyItemChanged(selectedPosition);
        } else {
            // No match, or selectItem being false, falls back to the no-texture tile at position
            // 1.
            int oldSelection = selectedPosition;
            selectedPosition = 1;
            notifyItemChanged(oldSelection);
            notifyItemChanged(selectedPosition);
        }
    }

    public OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener cl) {
        itemClickListener = cl;
    }


    public final String TAG = "MyTextStripesAdapter";
}
