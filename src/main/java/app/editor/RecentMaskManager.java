/*
 * Tracks a set of views and keeps at most one of them selected. The choice is mirrored in each
 * View's selected state, and each item can carry an optional callback that is notified. A view is
 * registered once, by identity, and later duplicates are ignored. Registering it as clickable also
 * makes a tap select it. Passing null to select clears the selection, and selecting the item that
 * is already current only fires onReselected.
 */
package app.editor;

import android.view.View;

import java.util.ArrayList;

/**
 * 管理一组视图中哪个被选中
 */
public class RecentMaskManager {
    public ArrayList<SelectionItem> items = new ArrayList<>();
    public SelectionItem selected;
    public void addView(final View view){
        if(findItem(view) == null) {
            items.add(new SelectionItem(view));
        }
    }
    public void addViewWithListener(final View view, SelectionCallback listener){
        if(findItem(view) == null) {
            items.add(new SelectionItem(view, listener));
        }
    }
    public void addClickableView(final View view, SelectionCallback listener){
        if(findItem(view) == null) {
            items.add(new SelectionItem(view, listener));
            view.setClickable(true);
            // Captures the registered view, so a tap selects it through the normal select path;
            // setOnClickListener replaces any click listener the view already had.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(view);
                }
            });
        }
    }
    /**
     * Matches by reference (==), not equals, and returns null for a view that was never added.
     */
    public SelectionItem findItem(View view){
        for(SelectionItem item : items){
            if(item.view == view){
                return item;
            }
        }
        return null;
    }
    /**
     * An unregistered view reports true while nothing is selected, because findItem gives null and
     * selected is also null.
     */
    public boolean isItemSelected(View view){
        return findItem(view) == selected;
    }
    public void select(View view){
        if(view == null){
            if(selected != null){
                if(selected.view != null){
                    selected.view.setSelected(false);
                }
                if(selected.listener != null){
                    selected.listener.onDeselected();
                }
                selected = null;
            }
            return;
        }
        // A view that was never added leaves the current selection untouched.
        SelectionItem item = findItem(view);
        if(item != null) {
            if (selected == item) {
                if (selected.listener != null) {
                    selected.listener.onReselected();
                }
                return;
            }
            // The old item is cleared and gets onDeselected before the new one is marked and gets
            // onSelected, so callbacks always see the deselect first.
            if (selected != null) {
                if (selected.view != null) {
                    selected.view.setSelected(false);
                }
                if (selected.listener != null) {
                    selected.listener.onDeselected();
                }
            }
            view.setSelected(true);
            selected = item;
            if (selected.listener != null) {
                selected.listener.onSelected();
            }
        }
    }
    /**
     * Pairs a view with its optional callback; the no-argument constructor leaves both null, and
     * select tolerates a null view or listener.
     */
    public static class SelectionItem{
        public View view;
        public SelectionCallback listener;
        public SelectionItem(View view, SelectionCallback listener){
            this.view = view;
            this.listener = listener;
        }
        public SelectionItem(View view){
            this.view = view;
        }
        public SelectionItem(){

        }
    }
    public abstract static class SelectionCallback{
        public abstract void onSelected();
        /**
         * Empty by default, so subclasses only override it when a repeated tap needs handling.
         */
        public void onReselected(){

        }
        public abstract void onDeselected();
    }
}
