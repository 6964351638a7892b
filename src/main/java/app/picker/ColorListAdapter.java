/*
 * Drives a RecyclerView of color swatches followed by one add button at the end, for editing a
 * list of colors. Each swatch shows its color, reports taps through ColorActionListener, and has a
 * delete button that removes it. setColorAt and delete always call OnColorsChangedListener with
 * the live list; addColor calls it only when asked. All three refresh the whole RecyclerView. Item
 * sizes come from half the slot width plus itemSize.
 */
package app.picker;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;

import com.elrirel.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import layout.ae.ui.view.AddColorItem;
import layout.ae.ui.view.MyGradientButton;
import layout.common.SafeImageView;

public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<Integer> colors = new ArrayList<>();
    public int halfWidth;
    public int itemSize;
    public ColorActionListener actionListener;
    public final int TYPE_COLOR = 0;
    public final int TYPE_ADD = 1;

    public ColorListAdapter(Context context, int slotWidth) {
        this.context = context;
        // Swatches use half the slot width, so a 200 px slot gives a halfWidth of 100.
        this.halfWidth = slotWidth / 2;
        updateItemSize();
    }

    public void addColor(int color, boolean notifyLisnter) {
        colors.add(color);
        // The change listener runs only when notifyLisnter is true, but the view is always
        // refreshed.
        if (notifyLisnter) if (colorsListener != null) colorsListener.onColorsChanged(colors);
        notifyDataSetChanged();

    }

    public void updateItemSize() {
        // itemSize is added to halfWidth to size each item box; it comes from 6 through
        // DeviceUtils.dipToPixels.
        itemSize = DeviceUtils.dipToPixels(context, 6);
    }

    @Override
    public int getItemCount() {
        // One extra position holds the add button at the end.
        return colors.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last color is the add button; with 3 colors, position 3 is
        // TYPE_ADD.
        if (position == colors.size()) return TYPE_ADD;
        return TYPE_COLOR;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public MyGradientButton colorButton;
        public ImageView deleteButton;

        public ColorViewHolder(View itemView) {
            super(itemView);
        }

    }

    public void setColorAt(int pos, int color) {
        // pos must be a valid index in colors, otherwise List.set throws.
        colors.set(pos, color);
        if (colorsListener != null) colorsListener.onColorsChanged(colors);
        notifyDataSetChanged();
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {

        public ImageView addButton;

        public AddViewHolder(View itemView) {
            super(itemView);
        }

    }

    public OnColorsChangedListener colorsListener;

    public void setColorsListener(OnColorsChangedListener colorsListener) {
        this.colorsListener = colorsListener;
    }

    public interface OnColorsChangedListener {
        void onColorsChanged(List<Integer> colors);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        if (holder1 instanceof ColorViewHolder) {
            ColorViewHolder holder = (ColorViewHolder) holder1;
            // Color holders are marked not recyclable, so the RecyclerView does not reuse a bound
            // swatch view.
            holder.setIsRecyclable(false);
            MyGradientButton b = holder.colorButton;
            try {
                b.setColor(colors.get(position));

                //item大小
                RelativeLayout.LayoutParams itemLP1 = new RelativeLayout.LayoutParams(halfWidth + itemSize, halfWidth + itemSize);
                // The item box is (halfWidth + itemSize) square, the same as the add item.
                holder.itemView.setLayoutParams(itemLP1);

                //颜色
                RelativeLayout.LayoutParams colorLP1 = new RelativeLayout.LayoutParams(halfWidth + itemSize, halfWidth);
                // The swatch is as wide as the item but only halfWidth tall, and it is centered in
                // the item.
                colorLP1.addRule(RelativeLayout.CENTER_IN_PARENT);
                b.setLayoutParams(colorLP1);

                //删除
                RelativeLayout.LayoutParams deleteLP1 = new RelativeLayout.LayoutParams(DeviceUtils.dipToPixels(context, 20), DeviceUtils.dipToPixels(context, 20));
                deleteLP1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                holder.deleteButton.setLayoutParams(deleteLP1);


                // Delete is hidden while there are fewer than three colors, so this button cannot
                // take the list below two.
                if (colors.size() < 3) holder.deleteButton.setVisibility(View.GONE);
                else holder.deleteButton.setVisibility(View.VISIBLE);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the position captured at bind time; every change calls
                        // notifyDataSetChanged, which binds the items again with current
                        // positions.
                        if (actionListener != null) actionListener.onColorClick(position, colors.get(position));
                    }
                });

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is an int, so this removes by index, not by color value.
                        colors.remove(position);
                        notifyDataSetChanged();
                        if(colorsListener!=null)
                            colorsListener.onColorsChanged(colors);
                    }
                });


            } catch (Exception e) {
                // Any exception while binding is only logged, and the item may be left partly set
                // up.
                Log.d("cacacaca", "typeFace==null" + e);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Swatch views come from AddColorItem; its color button and delete view are kept on the
        // holder for binding.
        if (viewType == TYPE_COLOR) {
            AddColorItem item = new AddColorItem(context);
            ColorViewHolder holder = new ColorViewHolder(item);
            holder.colorButton = item.colorButton;
            holder.deleteButton = item.deleteButton;
            return holder;
        } else {

            RelativeLayout addItem = new RelativeLayout(context);
            addItem.setLayoutParams(new RelativeLayout.LayoutParams(halfWidth + itemSize, halfWidth + itemSize));

            SafeImageView addView = new SafeImageView(context);

            // The add icon is halfWidth minus 10 times DeviceUtils2.getDefaultDensity() on each
            // side, and centered; halfWidth 100 at density 2 gives 80 px.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(halfWidth - (int) (DeviceUtils2.getDefaultDensity() * 10), halfWidth - (int) (DeviceUtils2.getDefaultDensity() * 10));
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView.setLayoutParams(layoutParams2);
            addView.setBackground(context.getResources().getDrawable(R.drawable.gray_red_circle_20_normal));
            addView.setImageResource(R.drawable.maker_white_add);
            addView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener handles adding; the list does not change until addColor is
                    // called.
                    if (actionListener != null) actionListener.onAddClick();
                }
            });
            addItem.addView(addView);
            AddViewHolder holder = new AddViewHolder(addItem);
            holder.addButton = addView;
            return holder;
        }
    }

    public interface ColorActionListener {
        void onColorClick(int pos, int color);

        void onAddClick();
    }

    public void setActionListener(ColorActionListener listener) {
        this.actionListener = listener;
    }

}
