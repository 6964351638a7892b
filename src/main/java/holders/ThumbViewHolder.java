/*
 * Holds the views of a cell, handed in at construction, so binding code reaches them without
 * lookups.
 */
package holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** A thumbnail cell: its image, its title, its selection mask and the position it is bound to. */
public class ThumbViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final ImageView thumbView;
    public final TextView titleView;
    public final View selectedMask;
    /**
     * -1 until binding code sets the position the cell shows.
     */
    public int boundPosition = -1;

    public ThumbViewHolder(View rootView, ImageView thumbView, TextView titleView, View selectedMask) {
        super(rootView);
        this.rootView = rootView;
        this.thumbView = thumbView;
        this.titleView = titleView;
        this.selectedMask = selectedMask;
    }
}
