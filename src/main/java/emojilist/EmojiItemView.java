/*
 * A contract for an emoji list cell: it exposes its View and takes a fragment container id, an
 * ItemNavigator and the emoji item with its source and delete visibility.
 */
package emojilist;

import android.view.View;

import com.elrirel.data.MyEmojiItem;

import layout.maker.MyCustomFinishFragment.ItemNavigator;

/** One cell of an emoji list: the view it shows and the emoji it binds. */
public interface EmojiItemView {
    View getView();

    void setFragmentContianerId(int fragmentContainerId);

    void setItemEnumerator(ItemNavigator itemEmuerator);

    void setmEmoji(MyEmojiItem item, String source, boolean deleteVisible, MyEmojiItem sourceItem);
}
