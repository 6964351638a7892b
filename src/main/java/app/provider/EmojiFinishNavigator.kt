/*
 * Declares one navigation call taking a MyEmojiItem, a nullable FragmentManager, a container view
 * id and a watermark flag.
 */
package app.provider

import androidx.fragment.app.FragmentManager
import com.elrirel.data.MyEmojiItem

interface EmojiFinishNavigator {

    fun startCustomFinishFragment(item:MyEmojiItem, fragmentManager: FragmentManager?, containerViewId:Int, showRemoveWaterMark:Boolean)
}
