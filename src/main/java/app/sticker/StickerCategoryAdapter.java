/*
 * Shows category strings as clickable labels in a RecyclerView and tracks one selected category by
 * its text. onBindViewHolder marks the label whose text equals selectedCategory and remembers that
 * holder. Clicking a different category deselects the remembered holder, selects the clicked one
 * and notifies selectListener except at position 0, while itemClickListener hears every click.
 * setSelectedCategory only stores the text; visible labels change when they are next bound.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;

import java.util.List;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryViewHolder> {

    public String currentText = null;
    public String selectedCategory = null;
    public LayoutInflater inflater;
    public Context context;
    public List<String> categories;
    public CategorySelectListener selectListener = null;
    public OnItemClickListener itemClickListener;
    /**
     * Last holder known to show the selection, used to clear its highlight without rebinding.
     */
    public CategoryViewHolder selectedHolder = null;

    public int textSize = 14;
    public StickerCategoryAdapter(Context context, List<String> categories, String selectedCategory) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.selectedCategory = selectedCategory;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.sticker_cata_item, parent, false);
        final CategoryViewHolder viewHolder = new CategoryViewHolder(itemView);
        viewHolder.label = (TextView) itemView.findViewById(R.id.sticker_cata_item_id);
        // Text size is applied when a holder is created, so changing textSize affects only holders
        // created later.
        viewHolder.label.setTextSize(textSize);

        return viewHolder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.label.setText(categories.get(position));
        // Overwritten on every bind, so it holds the text of the item bound last.
        currentText = categories.get(position);

        if (holder.label != null) {
            if (holder.label.getText() != null && holder.label.getText().equals(selectedCategory)) {
                selectedHolder = holder;
                holder.label.setSelected(true);
            } else {
                holder.label.setSelected(false);
            }

            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = holder.label.getText().toString();

                    // Clicking the already selected category skips the selection change but still
                    // reaches itemClickListener.
                    if (selectedCategory == null || !text.equals(selectedCategory)) {
                        String oldText = selectedCategory;
                        if (selectListener != null) {
                            // The item at position 0 changes the selection without notifying
                            // selectListener.
                            if (position != 0) {
                                selectListener.onCategorySelected(text);
                            }
                        }
                        if (selectedHolder != null) {
                            // The old holder is deselected only if it still shows the old text,
                            // since a recycled holder may now show another category.
                            if (selectedHolder.label != null  && selectedHolder.label.getText() != null && selectedHolder.label.getText().equals(oldText)) {
                                selectedHolder.label.setSelected(false);
                            }
                        }
                        holder.label.setSelected(true);
                        selectedCategory = text;
                        selectedHolder = holder;
                    }

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setSelectedCategory(String category) {
        selectedCategory = category;
    }

    public String getSelectedCategory() {
        return selectedCategory;
    }

    public void setItemClickListener(OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView label;

        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setSelectListener(CategorySelectListener listener) {
        selectListener = listener;
    }
}
