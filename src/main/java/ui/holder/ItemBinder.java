/*
 * Decides whether it handles an item, supplies its layout, and binds it.
 */
package ui.holder;

public interface ItemBinder<T> {
    boolean matches(T item, int position);

    int getLayoutId();

    void bind(ItemViewHolder holder, T item, int position);
}
