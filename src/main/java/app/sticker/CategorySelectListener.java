/*
 * Callback receiving the text of a category the user selects.
 */
package app.sticker;

public interface CategorySelectListener {
    void onCategorySelected(String category);
}
