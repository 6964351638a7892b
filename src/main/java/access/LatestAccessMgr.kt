/*
 * Gives the bought-resource list, the downloaded mark and file removal one shared entry point; it
 * holds no state, so its methods can be called in any order. Listing goes to ResourceService with
 * the bought endpoint and the resource type. The download check tests the resource's folder with
 * isResourceListValid, and removal goes through DebugLogger.
 */
package access

import app.goods.list.ResourceListItem
import app.goods.list.ResourceService
import app.goods.list.isResourceListValid
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.utils.FileUtils
import layout.ae.goods.data.AECommonResource
import manager.DebugLogger
import ui.binding.StatusProgressBinding

/**
 * The resources the user may use (the bought ones, as the maker's server lists them:
 * api/goods/bought), and their downloaded files on the device (one folder per resource id under
 * FileUtils.getResDir).
 */
class LatestAccessMgr private constructor() {

    /** One page of the bought resources of resType. */
    fun getAllUsedList(resType: String, forceRefresh: Boolean, from: Int, count: Int,
                       onLoad: ResultCallback<List<AECommonResource>>, onError: ResultCallback<TYJsonStatusRes>) {
        // from and count select the page; the list and any error arrive through onLoad and
        // onError, not through a return value.
        ResourceService.fetch("api/goods/bought", mapOf("restype" to resType), from, count, onLoad, onError)
    }

    /** Shows "downloaded" on the item when every file of the resource's file list is on the device. */
    fun updateDownloadState(resId: String, item: ResourceListItem, binding: StatusProgressBinding) {
        // The folder is the type's resource directory with resId joined on; the type comes from
        // the item's nested resource.
        val dir = FileUtils.joinDirPath(FileUtils.getResDir(item.item.item.resType), resId)
        if (isResourceListValid(dir)) {
            item.showActionButton(R.string.downloaded)
        }
    }

    /** Deletes the downloaded files of the resource; onDone gets on the main thread whether they are gone. */
    fun delete(resId: String, item: ResourceListItem, onDone: ResultCallback<Boolean>?) {
        DebugLogger.getInstance().deleteResource(item.item.item, onDone)
    }

    companion object {
        @JvmStatic
        val instance = LatestAccessMgr()
    }
}
