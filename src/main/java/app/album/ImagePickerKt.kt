/*
 * Builds picker settings and shows a MediaPickerFragment by adding it to container fragmentId on
 * the back stack with fades. Most entry points go through createImagePickerFragment, which maps
 * its named defaults onto the positional ImagePickerParams constructor. showGifToolPicker builds
 * its own params and sets selectionMade instead. Each function returns the fragment to its caller,
 * and showImagePicker adjusts the config after the commit.
 */
@file:JvmName("ImagePickerKt")

package app.album

import androidx.fragment.app.FragmentActivity
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.maker_entity.ItemIsStringOrVideo

val pickerTag = "ImagePicker"

fun showImagePicker(
    fragmentId: Int,
    activity: FragmentActivity,
    title: String,
    nextText: Int,
    onFinish: ResultCallback<MutableList<ItemIsStringOrVideo>>
): MediaPickerFragment {
    // The positional arguments map to minSelectCount 1, maxSelectCount Int.MAX_VALUE (so
    // hasMaxLimit is false), selectPicture false, selectVideo true and trimVideo false: any number
    // of videos, with no trimming.
    val pickerFragment = createImagePickerFragment(
        fragmentId,
        activity,
        title,
        onFinish,
        nextText,
        1,
        Int.MAX_VALUE,
        false,
        true,
        false
    )
    pickerFragment.config.selectionConfirmed = true
    return pickerFragment
}

fun showGifToolPicker(
    fragmentId: Int,
    activity: FragmentActivity,
    title: String,
    minCount: Int,
    maxCount: Int,
    onFinish: ResultCallback<MutableList<ItemIsStringOrVideo>>
): MediaPickerFragment {
    val nextText = activity.getString(R.string.next)
    // Maps positionally to selectVideo false, selectPicture true, showPictureFirst true,
    // showVideoFirst false and trimVideo false, so only pictures can be picked, between minCount
    // and maxCount of them.
    val config = ImagePickerParams(
        title, nextText, false /*only image */, true,
        true/*pic显示在前面 */,
        false,
        onFinish,
        minCount,
        maxCount,
        false
    )
    config.selectionMade = true
    val pickerFragment = MediaPickerFragment(config, fragmentId)
    val pickerTagLocal = "GifToolPicker" + System.currentTimeMillis()
    activity.supportFragmentManager.beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .add(fragmentId, pickerFragment, pickerTagLocal)
        .addToBackStack(pickerTagLocal)
        .commit()
    return pickerFragment
}


fun showPicturePicker(
    fragmentId: Int,
    activity: FragmentActivity,
    title: String,
    onFinish: ResultCallback<MutableList<ItemIsStringOrVideo>>
): MediaPickerFragment {
    // With maxSelectCount 1 and selectVideo false, exactly one picture is picked, since the
    // minimum stays at 1.
    return createImagePickerFragment(
        fragmentId,
        activity,
        title,
        onFinish,
        maxSelectCount = 1,
        selectPicture = true,
        selectVideo = false
    )
}

/**
 * JvmOverloads lets Java callers leave out the trailing defaulted parameters from nextText onward;
 * showPictureFirst and showVideoFirst are always false on this path.
 */
@JvmOverloads
fun createImagePickerFragment(
    fragmentId: Int,
    activity: FragmentActivity,
    title: String,
    onFinish: ResultCallback<MutableList<ItemIsStringOrVideo>>,
    nextText: Int = R.string.custom_add,
    minSelectCount: Int = 1,
    maxSelectCount: Int = Int.MAX_VALUE,
    selectPicture: Boolean = true,
    selectVideo: Boolean = true,
    trimVideo: Boolean = true
): MediaPickerFragment {
    val fm = activity.supportFragmentManager
    val nextTextInString = activity.getString(nextText)
    val config = ImagePickerParams(
        title, nextTextInString, selectVideo, selectPicture, false,
        false, onFinish,
        minSelectCount,
        maxSelectCount,
        trimVideo
    )
    val pickerFragment = MediaPickerFragment(config, fragmentId)
    val pickerTagLocal = "ImagePickerFragment" + System.currentTimeMillis()
    fm.beginTransaction()
        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        .add(fragmentId, pickerFragment, pickerTagLocal)
        .addToBackStack(pickerTagLocal)
        .commit()
    return pickerFragment
}

fun showVideoPicker(
    fragmentId: Int,
    activity: FragmentActivity ,
    title: String,
    trimVideo: Boolean,
    onFinish: ResultCallback<MutableList<ItemIsStringOrVideo>>
): MediaPickerFragment {
    // Both pictures and videos can be selected, at most one item, and trimming follows the
    // caller's flag.
    return createImagePickerFragment(
        fragmentId,
        activity,
        title,
        onFinish,
        maxSelectCount = 1,
        selectPicture = true,
        selectVideo = true,
        trimVideo = trimVideo
    )
}
