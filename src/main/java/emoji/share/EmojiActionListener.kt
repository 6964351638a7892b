/*
 * Declares the actions a handler takes on one emoji item, each given the item, its drawable and a
 * host activity, all of them nullable.
 */
package emoji.share

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.fragment.app.FragmentActivity
import com.elrirel.data.MyEmojiItem

interface EmojiActionListener {

    fun onSave(item: MyEmojiItem?, gifdrawable: Drawable?, context: FragmentActivity?)

    fun onCopy(item: MyEmojiItem?, gifdrawable: Drawable?, context: FragmentActivity?)

    fun onFilter(item: MyEmojiItem?, gifDrawable: Drawable?, context: FragmentActivity?, filter: String?)

    fun onDelete(item: MyEmojiItem?, gifDrawable: Drawable?, context: FragmentActivity?)

    fun onSend(item: MyEmojiItem?, gifdrawable: Drawable?, context: FragmentActivity?)

    /**
     * Unlike the other actions, this one accepts any Activity rather than only a FragmentActivity.
     */
    fun onShareFromActivity(item: MyEmojiItem?, gifDrawable: Drawable?, context: Activity?)

}
