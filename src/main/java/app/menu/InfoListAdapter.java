/*
 * Shows InfoItem rows in a RecyclerView. The constructor installs a vertical LinearLayoutManager
 * and the adapter itself on the given view. onCreateViewHolder inflates one info_list_item row per
 * holder, and onBindViewHolder copies an item's title, icon, value text, arrow and click action
 * into a recycled holder. The items list is shared with the caller and read on every bind, so
 * edits to it or to an item's flags show only after the adapter is notified.
 */
package app.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;

import java.util.List;

/**
 * A vertical list of settings-like rows: an icon, a title, an optional value text and an arrow
 * (showIcon and showArrow switch those off). Tapping a row runs its action. The adapter puts itself on the given RecyclerView.
 */
public class InfoListAdapter extends RecyclerView.Adapter<InfoListAdapter.InfoHolder> {

    /** Writes a row's value text when the row is bound. */
    public interface TextBinder {
        void bind(InfoItem item, TextView textView);
    }

    /** One row; iconRes 0 shows no icon, a null action makes the row inert. */
    public static class InfoItem {
        public final String title;
        public final int iconRes;
        public final Runnable action;
        public final TextBinder textBinder;
        /**
         * Read only in onBindViewHolder, so changing showArrow or showIcon on a visible row takes
         * effect when that row is bound again.
         */
        public boolean showArrow = true;
        public boolean showIcon = true;

        public InfoItem(String title, int iconRes, Runnable action, TextBinder textBinder) {
            this.title = title;
            this.iconRes = iconRes;
            this.action = action;
            this.textBinder = textBinder;
        }
    }

    static class InfoHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView value;
        final View arrow;

        /**
         * Looks up the four child views once per holder, and rebinding a recycled holder reuses
         * them.
         */
        InfoHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.info_icon);
            title = v.findViewById(R.id.info_title);
            value = v.findViewById(R.id.info_value);
            arrow = v.findViewById(R.id.info_arrow);
        }
    }

    private final Context context;
    private final List<InfoItem> items;

    /**
     * Replaces any layout manager and adapter already on recyclerView; the items list is kept by
     * reference, not copied.
     */
    public InfoListAdapter(Context context, RecyclerView recyclerView, List<InfoItem> items) {
        this.context = context;
        this.items = items;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(this);
    }

    @NonNull
    @Override
    public InfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        return new InfoHolder(LayoutInflater.from(context).inflate(R.layout.info_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull InfoHolder holder, int position) {
        final InfoItem item = items.get(position);
        holder.title.setText(item.title);
        // Holders are recycled, so every branch below sets each view again. A row with iconRes 0
        // that follows an icon row must hide the icon, clear the value text and drop the old
        // listener.
        if (item.showIcon && item.iconRes != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.iconRes);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        // The binder gets both the item and the value view and decides the text; the value view's
        // visibility is left as it is.
        if (item.textBinder != null) {
            item.textBinder.bind(item, holder.value);
        } else {
            holder.value.setText("");
        }
        holder.arrow.setVisibility(item.showArrow ? View.VISIBLE : View.GONE);
        // item is captured at bind time, so a click runs the action of the row this holder now
        // shows; a null action clears a listener left from an earlier row.
        holder.itemView.setOnClickListener(item.action == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.action.run();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
