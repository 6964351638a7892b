/*
 * Plain holder of a thumbnail cell's views, which are fixed at construction; only position can
 * change.
 */
package thumb;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** A frame thumbnail cell: its image, its label, its selection mask and the frame it shows. */
public class ThumbViewHolder extends RecyclerView.ViewHolder {
    public final View root;
    public final ImageView image;
    public final TextView label;
    public final View selectedMask;
    /**
     * Starts at -1 and is never set in this class; callers assign it when binding.
     */
    public int position = -1;

    public ThumbViewHolder(View root, ImageView image, TextView label, View selectedMask) {
        super(root);
        this.root = root;
        this.image = image;
        this.label = label;
        this.selectedMask = selectedMask;
    }
}
