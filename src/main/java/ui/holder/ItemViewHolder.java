/*
 * Holds one inflated list row and caches its child views by id, so repeated binds skip
 * findViewById. Each setter looks a view up through findView, changes one property and returns the
 * holder, so calls can be chained.
 */
package ui.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * view holder
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps view ids to views found under rootView; findView fills it lazily.
     */
    public SparseArray<View> views;
    public View rootView;

    public Context context;

    public ItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        views = new SparseArray<>();
    }

    public static ItemViewHolder create(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ItemViewHolder(context, itemView);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * A miss searches rootView and stores the result. A null result is stored too but still reads
     * as a miss, so the search repeats next time.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: a caller asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) view;
    }

    public ItemViewHolder setText(int viewId, String text) {
        TextView view = findView(viewId);
        view.setText(text);
        return this;
    }

    public ItemViewHolder setTextColor(int viewId, int color) {
        TextView view = findView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ItemViewHolder setOnClick(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }

    public ItemViewHolder setImageResource(int viewId, int resourceId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resourceId);
        return this;
    }

    public ItemViewHolder setImage(int viewId, Drawable drawable) {
        ImageView imageView = findView(viewId);
        imageView.setImageDrawable(drawable);
        return this;
    }

    public ItemViewHolder setVisible(int viewId, boolean v) {
        View view = findView(viewId);
        // Hidden views use GONE, so they take no layout space.
        view.setVisibility(v ? View.VISIBLE : View.GONE);
        return this;
    }
}
