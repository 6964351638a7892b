/*
 * Backs a RecyclerView of EditorMenuButton rows, each showing a MenuItem2 title and icon, and
 * keeps at most one row highlighted. selectedPosition decides the highlight whenever a row is
 * bound. selectedItem holds the holder last bound or clicked at that position, so a click can
 * clear the old highlight without a rebind. Taps and selectItemByType report to the single
 * OnMenuClickListener, whose boolean is true only when a tap cleared the selection.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;

import java.util.ArrayList;
import java.util.List;

import layout.common.EditorMenuButton;

import common.FeatureCheck;

public class EditorMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * iconRes also serves as the item's identifier: it is copied into button.index and matched by
     * selectItemByType.
     */
    public static class MenuItem2 {
        public String title;
        public int iconRes;

    }
    public final int viewType = 0;
    public ArrayList<MenuItem2> items = new ArrayList<>();
    public int style;
    public Context context;
    public int textColor = Color.WHITE;
    public int selectedPosition = 0;
    public MenuViewHolder selectedItem = null;
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        public EditorMenuButton button;
        public MenuViewHolder(EditorMenuButton view) {
            super(view);
            button = view;
        }
        public EditorMenuButton getButton(){
            return button;
        }
    }
    public EditorMenuAdapter(Context context, int moduleStyle) {
        this.context=context;
        this.style = moduleStyle;
    }
    /**
     * Finds the first item whose iconRes equals type and reports it as a fresh click; nothing
     * happens without a listener. The listener gets a new button outside the list, carrying only
     * index and label, and the rebind moves the highlight to that row.
     */
    public void selectItemByType(int type) {
        for(int i = 0 ; i<items.size();i++){
            MenuItem2 item = items.get(i);


            if(item.iconRes==type&&listener!=null){
                EditorMenuButton button = new EditorMenuButton(context, style);
                button.index = type;
                button.label.setText(item.title);
                selectedPosition = i;

                listener.onMenuClick(button,false);
                notifyDataSetChanged();
                break;
            }
        }
    }
    public void setItems(List<MenuItem2> items){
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
     * An index that no row has, such as -1, leaves every row unhighlighted after the rebind.
     */
    public void setSelectedIndex(int index) {

        selectedPosition = index;
        notifyDataSetChanged();
    }

    public interface OnMenuClickListener {
        void onMenuClick(EditorMenuButton selectedButton, boolean cancelEditor);
    }
    public EditorMenuAdapter.OnMenuClickListener listener;
    public void setOnMenuClickListener(EditorMenuAdapter.OnMenuClickListener listener) {
        this.listener = listener;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows are always MenuViewHolder, since onCreateViewHolder builds only that for view type
        // 0.
        if(holder instanceof MenuViewHolder) {
            MenuViewHolder viewHolder = (MenuViewHolder) holder;
            EditorMenuButton button = viewHolder.getButton();
            if (position == selectedPosition) {
                button.iconLayout.setSelected(true);
            } else {
                button.iconLayout.setSelected(false);
            }
            // Recorded here so that a click on another row can clear this holder's highlight
            // directly.
            if (position == selectedPosition) {

                selectedItem = (MenuViewHolder) holder;
            }

            if (this.items != null && this.items.size() > 0) {
                MenuItem2 item = this.items.get(position);
                if (item != null) {
                    button.label.setText(item.title);
                    button.index = item.iconRes;
                    button.icon.setImageResource(item.iconRes);
                }
            }

            // The click handler keeps the bind-time position, which stays current because every
            // change to items goes through notifyDataSetChanged.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the highlighted row again clears the selection and reports true,
                    // except for the eraser and beautify labels, and also the sticker label when
                    // FeatureCheck.isPayVersion is true. Those fall through to the branch below
                    // and report false.
                    if (FeatureCheck.isPayVersion() ?   (selectedPosition == position&&!button.label.getText().equals(context.getText(R.string.sticker)) &&(!button.label.getText().equals(context.getText(R.string.eraser)))&&(!button.label.getText().equals(context.getText(R.string.beautify)) ))
                        :(selectedPosition == position&&!button.label.getText().equals(context.getText(R.string.eraser)) &&!button.label.getText().equals(context.getText(R.string.beautify)) )) {
                        //重新选择的情况下
                            //退出选择
                            if(selectedItem!=null){ // 重置高亮
                                selectedItem.getButton().iconLayout.setSelected(false);
                            }
                            selectedPosition = -1;
                            selectedItem = null;
                            if (listener != null && listener instanceof EditorMenuAdapter.OnMenuClickListener) {
                                listener.onMenuClick(button, true);
                            }
                    } else{
                        //直接选择
                        if (listener != null && listener instanceof EditorMenuAdapter.OnMenuClickListener) {
                            listener.onMenuClick(button, false);
                        }
                        // Every other tap reports false, but only these five labels move the
                        // highlight; other entries leave the previous highlight and
                        // selectedPosition in place.
                        if((button.label.getText().equals(context.getText(R.string.text)))||
                                (button.label.getText().equals(context.getText(R.string.sticker)))||
                                (button.label.getText().equals(context.getText(R.string.eraser)))||
                                (button.label.getText().equals(context.getText(R.string.fragmentedit)))||
                                (button.label.getText().equals(context.getText(R.string.outset)))){
                            //直接选择
                            if (selectedItem != null) {
                                selectedItem.getButton().iconLayout.setSelected(false);
                            }

                            button.iconLayout.setSelected(true);
                            selectedItem = (MenuViewHolder) holder;
                            selectedPosition = position;
                        }

                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType always returns 0, so this always builds a button. textColor and style
        // are read here, so later changes reach only new holders.
        if(viewType==0){
            EditorMenuButton button = new EditorMenuButton(context, style);
            button.setTextColor(textColor);
            return new EditorMenuAdapter.MenuViewHolder(button);
        }else{
            return null;
        }
    }



}
