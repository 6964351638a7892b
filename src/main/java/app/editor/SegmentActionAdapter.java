/*
 * Backs a RecyclerView of EditorSegmentActionButton rows built from SegmentItem title and icon
 * pairs, with one highlighted row tracked by selectedPosition and selectedItem. Binding also
 * stores in inputItem the holder whose label matches the addfragment string, so
 * commitPendingSelection can move the highlight there later. Taps go to one
 * OnSegmentClickListener. A tap on the highlighted row reports true. Any other tap reports false
 * and moves the highlight, unless the button's icon is the add or keyboard drawable.
 */
package app.editor;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;

import java.util.ArrayList;
import java.util.List;

import layout.common.EditorSegmentActionButton;

public class SegmentActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * iconRes also serves as the identifier copied into button.index and matched by
     * selectItemByIcon.
     */
    public static class SegmentItem {
        public String title;
        public int iconRes;

    }
    public final int viewType = 0;
    public ArrayList<SegmentItem> items = new ArrayList<>();
    public int style;
    public Context context;
    public int selectedPosition = 0;
    public SegmentViewHolder selectedItem = null;
    public SegmentViewHolder inputItem = null;

    public class SegmentViewHolder extends RecyclerView.ViewHolder {
        public EditorSegmentActionButton button;
        public SegmentViewHolder(EditorSegmentActionButton view) {
            super(view);
            button = view;
        }
        public EditorSegmentActionButton getButton(){
            return button;
        }
    }
    public SegmentActionAdapter(Context context, int moduleStyle) {
        this.context=context;
        this.style = moduleStyle;
    }
    public void selectItemByIcon(int icon) {
        for(int i = 0 ; i<items.size();i++){
            SegmentItem item = items.get(i);

            // Matches the first item by icon resource and notifies the listener with isSelected
            // false. Nothing happens without a listener.
            if(item.iconRes==icon&&listener!=null){
                // The listener receives a new button outside the list, carrying only the icon as
                // index and the title; the rebind then highlights row i.
                EditorSegmentActionButton button = new EditorSegmentActionButton(context, style);
                button.index = icon;
                button.label.setText(item.title);
                selectedPosition = i;

                listener.onSegmentClick(button,false);
                notifyDataSetChanged();
                break;
            }
        }
    }
    public void setItems(List<SegmentItem> items){
        this.items.clear();
        if(items!=null){
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
    /**
     * Only holders built after this call, and buttons made by selectItemByIcon, use the new style;
     * existing rows keep the one they were built with.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public void commitPendingSelection() {
        // 取消当前选中项的高亮，改为高亮输入项（addfragment）
        if (selectedItem != null && selectedItem.getButton() != null && selectedItem.getButton().actionLayout != null) {
            selectedItem.getButton().actionLayout.setSelected(false);
        }
        if (inputItem != null && inputItem.getButton() != null && inputItem.getButton().actionLayout != null) {
            inputItem.getButton().actionLayout.setSelected(true);
        }
        // selectedItem takes inputItem even when that is null. selectedPosition takes the fixed
        // index 3, which the next rebind uses to set the highlight.
        selectedItem = inputItem;
        selectedPosition = 3;
    }
    public interface OnSegmentClickListener {
        void onSegmentClick(EditorSegmentActionButton button, boolean isSelected);
    }
    public SegmentActionAdapter.OnSegmentClickListener listener;
    public void setOnSegmentClickListener(SegmentActionAdapter.OnSegmentClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The highlight is reset from selectedPosition on every bind because holders are recycled
        // and may still show a previous row's state.
        if(holder instanceof SegmentViewHolder) {
            SegmentViewHolder viewHolder = (SegmentViewHolder) holder;
            EditorSegmentActionButton button = viewHolder.getButton();
            if (position == selectedPosition) {
                button.actionLayout.setSelected(true);
            } else {
                button.actionLayout.setSelected(false);
            }
            if (position == selectedPosition) {

                selectedItem = (SegmentViewHolder) holder;
            }
            if (this.items != null && this.items.size() > 0) {
                SegmentItem item = this.items.get(position);
                if (item != null) {
                    // An empty title hides the label and clears its text, which the add-fragment
                    // check below also reads.
                    if (TextUtils.isEmpty(item.title)) {
                        button.label.setText("");
                        button.label.setVisibility(View.GONE);
                    } else {
                        button.label.setText(item.title);
                        button.label.setVisibility(View.VISIBLE);
                    }
                    button.index = item.iconRes;
                    button.icon.setImageResource(item.iconRes);
                }
            }
            // This runs after the label is set above, so a row with an empty title never matches.
            // inputItem keeps the last holder bound with this label and is not cleared when that
            // holder is rebound to another row.
            if (button.getContext().getString(R.string.addfragment).equals(button.label.getText())) {
                inputItem = viewHolder;
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Tapping the selected item again reports isSelected true and keeps the
                        // selection.
                        if(selectedPosition == position){

                            if (listener != null && listener instanceof SegmentActionAdapter.OnSegmentClickListener) {
                                listener.onSegmentClick(button, true);
                            }
                        } else{
                            //直接选择
                            if (listener != null && listener instanceof SegmentActionAdapter.OnSegmentClickListener) {
                                listener.onSegmentClick(button, false);
                            }
                            // Add and keyboard buttons report the tap but keep the previous
                            // highlight and selectedPosition, so tapping one again still counts as
                            // a new selection.
                            if((button.index != R.drawable.maker_white_add)&&(button.index != R.drawable.keyboard)){
                                //直接选择
                                if (selectedItem != null) {
                                    selectedItem.getButton().actionLayout.setSelected(false);
                                }

                                button.actionLayout.setSelected(true);
                                selectedItem = (SegmentViewHolder) holder;
                                selectedPosition = position;
                            }

                        }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType always returns 0, so this branch always runs, and style is read at
        // creation time.
        if(viewType==0){
            EditorSegmentActionButton button = new EditorSegmentActionButton(context, style);

            return new SegmentActionAdapter.SegmentViewHolder(button);
        }else{
            return null;
        }
    }



}
