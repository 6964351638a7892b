/*
 * Callback for a click on a list item, reported by its position.
 */
package adapter;

import com.arthurivanets.adapster.model.Item;

public interface ItemClickListener<IT extends Item> {
    void onItemClick(final int position);
}
