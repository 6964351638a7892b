/*
 * Rows are built in code as a text view above a 1-pixel divider, and styled from the public fields
 * at bind time. Setters only store values and do not notify the adapter. A change therefore shows
 * only on rows bound afterwards, unless the caller calls notifyDataSetChanged. The list is held by
 * reference, so changes to it also need notify calls.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A list of texts, one a row, each row underlined by a divider; a tapped row is reported. */
public class BorderTextAdapter extends RecyclerView.Adapter<BorderTextAdapter.TextHolder> {
    public interface OnItemClickListener {
        void onItemClick(String text, int position);
    }

    /**
     * The row views are built with this context.
     */
    public final Context context;
    public final List<String> items;
    public OnItemClickListener listener;
    public int dividerColor = Color.LTGRAY;
    public int gravity = Gravity.CENTER;
    /**
     * Read as sp in onBindViewHolder.
     */
    public float textSizeSp = 14;
    /**
     * The three padding values are raw pixels, not dp.
     */
    public int paddingLeft = 10;
    public int paddingVertical = 10;
    public int paddingRight = 10;

    public BorderTextAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setGravity2(int gravity) {
        this.gravity = gravity;
    }

    public void setTextSize(float textSizeSp) {
        this.textSizeSp = textSizeSp;
    }

    /** Padding of each row's text: left, top and bottom, right (pixels). */
    public void setPadding(int left, int vertical, int right) {
        this.paddingLeft = left;
        this.paddingVertical = vertical;
        this.paddingRight = right;
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // The item root needs RecyclerView.LayoutParams; matching the parent width lets the
        // divider span the row.
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View divider = new View(context);
        // The height is 1 raw pixel, so the line stays one pixel thick at any density.
        row.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return new TextHolder(row, text, divider);
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        final String text = items.get(position);
        holder.text.setText(text);
        holder.text.setGravity(gravity);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        holder.text.setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical);
        holder.divider.setBackgroundColor(dividerColor);
        // The position and listener are read at click time, not bind time. A row moved since
        // binding therefore reports its current item. A row being removed, which gives
        // NO_POSITION, is ignored.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onItemClick(items.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    public static class TextHolder extends RecyclerView.ViewHolder {
        public final TextView text;
        public final View divider;

        public TextHolder(View itemView, TextView text, View divider) {
            super(itemView);
            this.text = text;
            this.divider = divider;
        }
    }
}
