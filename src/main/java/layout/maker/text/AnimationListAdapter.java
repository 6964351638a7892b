/*
 * Shows a row of animation previews, each decoded from its item's URI into a frame drawable, and
 * keeps a multi-selection as a list of adapter positions. Clicks and setAnimationSelected both
 * change selectedPositions and then ask RecyclerView to rebind the rows involved. Binding reads
 * that list back to set each container's selected state. On click, position 0 is an exclusive
 * choice: picking it clears every other selection, and picking any other row drops it. A listener
 * set through setOnAnimationSelectListener hears each click, but not calls to
 * setAnimationSelected.
 */
package layout.maker.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.drawable.DrawableCreator;

import com.elrirel.R;
import com.elrirel.data.maker_entity.FontAnimationItem;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import layout.common.views.MyImageView;
import layout.maker.workitems.eTextAnimations;

import pl.droidsonroids.gif.FrameDecoder;

public class AnimationListAdapter extends RecyclerView.Adapter<AnimationListAdapter.AnimationViewHolder> {
    public final int viewType = 1;
    public LayoutInflater inflater;
    public List<FontAnimationItem> items = new ArrayList<>();
    public Context context;
    public OnAnimationSelectListener animationSelectListener;
    public final String logTag = "MyTextAnimationAdapter";
    /**
     * Row height, half of the toolbar height given to the constructor; a 200 px toolbar gives 100
     * px rows.
     */
    public int itemHeight;
    /**
     * Selected adapter positions as boxed Integers; their order carries no meaning, since binding
     * only asks whether a position is contained.
     */
    public List<Integer> selectedPositions = new ArrayList<>();

    public AnimationListAdapter(Context ctx, List<FontAnimationItem> items, int parentToolbarH) {
        if (inflater == null) {
            inflater = LayoutInflater.from(ctx);
        }
        context = ctx;
        this.items = items;
        itemHeight = parentToolbarH / 2;
    }

    public interface OnAnimationSelectListener {
        /**
         * 当点击动画时，触发此回调
         *
         * @param f    动画项
         * @param selected selected state
         */
        void onAnimationSelected(FontAnimationItem f, boolean selected);
    }

    ;
    /**
     * When true, row 0 gets the wider left margin in onBindViewHolder; it has no effect on
     * selection.
     */
    public boolean showFirstAsDefault = false;


    public class AnimationViewHolder extends RecyclerView.ViewHolder {
        public MyImageView imageView;
        public RelativeLayout container;

        public AnimationViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public void onBindViewHolder(AnimationViewHolder holder, final int position) {
        final String uri = items.get(position).getUri();
        final AnimationViewHolder holder1 = holder;
        // A view without an image view is left untouched, so such a row also gets no size, padding
        // or click handler.
        if (holder1.imageView != null) {
            if (selectedPositions.contains(position)) {
                holder1.container.setSelected(true);
            } else {
                holder1.container.setSelected(false);
            }
            // A URI that fails to decode only prints the stack trace; the row keeps whatever
            // drawable it had, and sizing and the click handler are still applied.
            try {
                FrameDecoder content = DrawableCreator.createDrawable(uri);
                pl.droidsonroids.gif.FrameDecoderDrawable gifDrawable = new pl.droidsonroids.gif.FrameDecoderDrawable(content);
                holder1.imageView.setImageDrawable(gifDrawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int width = BitmapUtils.getScreenSize(context).width;
            // Three rows share the screen width left after subtracting toPixels(148): on a 1080 px
            // screen where that call returns 444, each row is (1080 - 444) / 3 = 212 px wide and
            // itemHeight tall.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((width - DeviceUtils2.toPixels(148, context)) / 3, itemHeight);
            int padding = DeviceUtils2.toPixels(5, context);
            int extraLeft = DeviceUtils2.toPixels(20, context);
            int padding1 = DeviceUtils2.toPixels(1, context);
            if (showFirstAsDefault && position == 0)
                layoutParams.setMargins(extraLeft, padding, padding, padding);
            else
                layoutParams.setMargins(padding, padding, padding, padding);
            holder1.container.setLayoutParams(layoutParams);
            holder1.container.setPadding(padding1,padding1,padding1,padding1);
            holder1.imageView.clickEffectEnabled = false;
            holder1.imageView.setPadding(padding1,padding1,padding1,padding1);
            holder1.imageView.setImageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a selected non-zero row is deselected here; a click on row 0 always
                    // takes the else branch, reports true again and leaves row 0 as the sole
                    // selection.
                    if (selectedPositions.contains(position) && (position != 0)) {
                        // Integer.valueOf makes this remove(Object), so the position value is
                        // removed rather than the element at that index.
                        selectedPositions.remove(Integer.valueOf(position));
                        holder.container.setSelected(false);
                        if (animationSelectListener != null)
                            animationSelectListener.onAnimationSelected(items.get(position), false);
                    } else {
                        selectedPositions.add(position);
                        holder.container.setSelected(true);
                        // The listener hears of this click before the exclusivity step below, so
                        // it is not told about rows that step deselects.
                        if (animationSelectListener != null)
                            animationSelectListener.onAnimationSelected(items.get(position), true);
                        if (position == 0) {
                            // The copy holds every earlier selection plus this 0, so each of them,
                            // row 0 included, is rebound after the list is reset to just 0.
                            ArrayList<Integer> tempList = new ArrayList<>();
                            tempList.addAll(selectedPositions);
                            selectedPositions.clear();
                            selectedPositions.add(position);
                            for (int item : tempList) {
                                notifyItemChanged(item);
                            }
                        } else {
                            // Choosing any other row drops 0 if it was selected and rebinds row 0
                            // so its highlight clears.
                            if (selectedPositions.remove(Integer.valueOf(0)))
                                notifyItemChanged(0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null item list counts as empty.
        if (items != null)
            return items.size();
        else return 0;
    }

    @Override
    public int getItemViewType(int i) {
        return viewType;
    }

    @Override
    public AnimationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //使用 animation_item 布局创建条目视图
        View view = inflater.inflate(R.layout.animation_item, parent, false);
        AnimationViewHolder myViewHolder = new AnimationViewHolder(view);
        myViewHolder.container = (RelativeLayout) view.findViewById(R.id.view_layout);
        myViewHolder.imageView = (MyImageView) view.findViewById(R.id.item_image);
        return myViewHolder;
    }

    /**
     * Finds the first item whose animations field equals animation. If none matches, it logs and
     * returns with no change. Adding and removing selections here skip the exclusivity rule for
     * position 0, and the listener is not called.
     */
    public void setAnimationSelected(eTextAnimations animation,boolean selected){
        // Items are compared by reference with ==; when nothing matches, the loop runs to the end
        // and leaves animationIndex equal to items.size(), which the check below treats as not
        // found.
        int animationIndex = 0;
        for (FontAnimationItem item : items) {
            if(item.animations == animation){
                break;
            }
            ++ animationIndex;
        }
        if(animationIndex >= items.size()){
            AppLog.error(logTag,"animations index:%s not found in setAnimationSelect",animation.toString());
            return;
        }
        if(selected){
            if(!selectedPositions.contains(animationIndex)){
                selectedPositions.add(animationIndex);
                notifyItemChanged(animationIndex);
            }
        }else{
            // The Integer cast selects remove(Object) rather than remove(int); only an actual
            // removal triggers a rebind.
            if(selectedPositions.remove((Integer) animationIndex)){
                notifyItemChanged(animationIndex);
            }
        }
    }

    public void setOnAnimationSelectListener(OnAnimationSelectListener listener) {
        animationSelectListener = listener;
    }
}
