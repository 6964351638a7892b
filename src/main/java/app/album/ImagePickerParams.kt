/*
 * Holds picker settings and the completion callback. finishSelection hands the chosen items
 * straight to finishAction. The two mutable flags are set by the builder functions after the
 * object is constructed.
 */
package app.album

import callback.ResultCallback
import com.elrirel.data.maker_entity.ItemIsStringOrVideo

open class ImagePickerParams(
    val title: String,
    val nextText: String,
    val selectVideo: Boolean,
    val selectPicture: Boolean,
    val showPictureFirst: Boolean,
    val showVideoFirst: Boolean,
    val finishAction: ResultCallback<MutableList<ItemIsStringOrVideo>>,
    val minSelectCount: Int,
    val maxSelectCount: Int,
    val trimVideo: Boolean
) {
    fun hasMaxLimit(): Boolean {
        // Int.MAX_VALUE means no limit; it is the default maxSelectCount in
        // createImagePickerFragment.
        return maxSelectCount != Int.MAX_VALUE
    }

    var selectionMade: Boolean = false
    var selectionConfirmed: Boolean = false
    fun finishSelection(items: MutableList<ItemIsStringOrVideo>) {
        finishAction.onResult(items)
    }
}
