/*
 * A full-height page base class that pairs a list of items with a list of keyed entries built for
 * the selected item. selectItem marks the chosen row as selected and gets that item's entries from
 * the subclass through buildEntries. updateEntries refreshes the adapter only when those entries
 * differ. setItems swaps the item list and keeps the previous selection when it is still present.
 * items, entries, adapter and recyclerView are not created here, so a subclass must set them
 * before these methods run.
 */
package layout.common;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ViewStack;

import callback.ResultCallback;

import com.elrirel.utils.DeviceUtils2;

import java.util.List;

public abstract class BaseAddDeleteUIFrame<T> extends FrameLayout implements ViewStack.ViewPage {
    /**
     * 80 density-independent units converted to pixels with the device's default density.
     */
    public static final int ITEM_WIDTH = (int) (DeviceUtils2.getDefaultDensity() * 80);
    public List<T> items;
    /**
     * Defaults to 0, so setItems treats the first old item as the selection unless selectItem has
     * run.
     */
    public int selectedIndex;
    public ItemViewHolder selectedHolder;
    public RecyclerView recyclerView;
    public com.zhy.adapter.recyclerview.CommonAdapter<ItemEntry<T>> adapter;
    public List<ItemEntry<T>> entries;
    public TextView titleView;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;

        protected ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract Object getIdentifier();

    public abstract List<ItemEntry<T>> buildEntries(T item);

    public static class ItemEntry<T> {
        public String key;
        public ResultCallback<T> value;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ItemEntry)) return false;

            ItemEntry itemEntry = (ItemEntry) o;

            // Equality looks only at the key, so updateEntries treats entries with the same keys
            // in the same order as unchanged even when their callbacks differ.
            return key != null ? key.equals(itemEntry.key) : itemEntry.key == null;

        }

        @Override
        public int hashCode() {
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }

    protected BaseAddDeleteUIFrame(Context context) {
        super(context);
    }

    public TextView getTitleView() {
        return this.titleView;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getViewLayoutHeight() {
        return LayoutParams.MATCH_PARENT;
    }

    public void selectItem(T item) {
        int index = items.indexOf(item);
        if (index >= 0 && index < items.size()) {
            if (selectedHolder != null) {
                if (selectedIndex != index) {//选中的不是自己，设置为不选中
                    selectedHolder.itemLayout.setSelected(false);
                }
            }
            // The holder is null when the row is not laid out, for example when it is scrolled off
            // screen; null is still stored, so the next selection has nothing to deselect.
            ItemViewHolder holder = (ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(index);
            if (holder != null) {
                holder.itemLayout.setSelected(true);
            }
            selectedHolder = holder;
            selectedIndex = index;
            updateEntries(items.get(index));
        }
    }

    //更新entries
    public void updateEntries(T item) {
        List<ItemEntry<T>> newentries = buildEntries(item);
        // A size change always replaces the list; otherwise entries are compared index by index,
        // so old keys [a, b] and new keys [a, c] differ at index 1 and trigger a full refresh.
        if (entries.size() != newentries.size()) {
            entries.clear();
            entries.addAll(newentries);
            adapter.notifyDataSetChanged();
            return;
        }
        boolean same = true;
        for (int i = 0; i < entries.size(); i++) {
            ItemEntry<T> entry = entries.get(i);
            ItemEntry<T> entry2 = newentries.get(i);
            if (entry.equals(entry2) == false) {
                same = false;
                break;
            }
        }
        if (same) {

        } else {
            entries.clear();
            entries.addAll(newentries);
            adapter.notifyDataSetChanged();
        }
    }

    //设置items
    public void setItems(List<T> items2) {
        T selectedItem = null;
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            selectedItem = items.get(selectedIndex);
        }
        items.clear();
        items.addAll(items2);
        if (items.size() > 0) {
            int index = 0;
            if (selectedItem != null) {
                // The old selection is found again by equals; if it is gone, indexOf gives -1 and
                // the first item is selected. An empty new list leaves selectedIndex unchanged.
                index = items.indexOf(selectedItem);
            }
            if (index < 0) {
                index = 0;
            }
            selectItem(items.get(index));
        }
    }
}
