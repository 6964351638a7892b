/*
 * Keeps one process-wide instance that talks to the server through HttpManage and ResourceService.
 * It holds two pieces of shared state: the set of favourite ids seen in loaded pages, and a weak
 * link to the last list's refresh callback. Loading pages fills the set, checkFavorite reads it,
 * and a successful removal takes an id out and triggers the refresh.
 */
package repository

import android.widget.ImageView
import app.goods.list.ResourceListItem
import app.goods.list.ResourceService
import callback.ActionCallback
import callback.ResultCallback
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.network.HttpManage
import com.elrirel.utils.AppLog
import com.elrirel.utils.ThreadUtils
import com.google.gson.reflect.TypeToken
import layout.ae.goods.data.AECommonResource
import layout.ae.goods.modes.ResourceShareRecord
import java.lang.ref.WeakReference
import java.util.Collections

/**
 * The user's favourite store resources and share records, kept on the maker's server
 * (api/goods/favoritelist, api/goods/delfavorite, api/goods/sharerecords). The ids of the favourites
 * loaded so far are remembered, and the last list's refresh listener is told when one is removed.
 */
class DebugLogger private constructor() {
    /**
     * The set grows only when pages load and shrinks only on removal; it is never cleared here, so
     * a favourite not yet loaded reads as not selected. It is wrapped in a synchronized set so
     * that callers on any thread see consistent contents.
     */
    private val favoriteIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
    /**
     * Held weakly so that this singleton does not keep a list alive. Each getResourceList call
     * replaces it, even with null.
     */
    private var dataRefresh: WeakReference<ActionCallback>? = null

    /** One page of the favourites of resType whose text matches keyword (all when empty). */
    fun getResourceList(forceRefresh: Boolean, from: Int, count: Int, keyword: String, resType: String,
                        includeHidden: Boolean, stamp: Long,
                        onSucceed: ResultCallback<List<AECommonResource>>, onFail: ResultCallback<TYJsonStatusRes>,
                        onDataRefresh: WeakReference<ActionCallback>?) {
        dataRefresh = onDataRefresh
        val query = mapOf("restype" to resType, "keyword" to keyword,
            "hidden" to includeHidden.toString(), "stamp" to stamp.toString())
        // Ids are recorded before onSucceed runs, so checkFavorite already sees them while that
        // page is bound.
        ResourceService.fetch("api/goods/favoritelist", query, from, count, ResultCallback { list ->
            list.forEach { favoriteIds.add(it.resId) }
            onSucceed.onResult(list)
        }, onFail)
    }

    /** Marks the view selected when resId is among the favourites loaded. */
    fun checkFavorite(resId: String, view: ImageView) {
        view.isSelected = favoriteIds.contains(resId)
    }

    /** Removes the resource from the favourites; on success the item reports its removal and done runs. */
    fun delFromFavorite(resource: AECommonResource, item: ResourceListItem?, done: ActionCallback?) {
        // The TypeToken keeps the generic type that Gson needs to parse the wrapped Boolean.
        val type = object : TypeToken<MyHttpReturnValue<Boolean>>() {}.type
        HttpManage.getInstance().getJsonWithParams("api/goods/delfavorite", hashMapOf("resid" to resource.resId), type,
            object : HttpManage.JsonCallback<MyHttpReturnValue<Boolean>> {
                override fun onSuccess(data: MyHttpReturnValue<Boolean>) {
                    favoriteIds.remove(resource.resId)
                    // The item, done and refresh callbacks run on the main thread.
                    ThreadUtils.runOnMainThread {
                        item?.notifyRemoved()
                        done?.onAction()
                        // The comparison is by identity, so when done is the list's own refresh
                        // callback it runs once, not twice.
                        if (dataRefresh?.get() !== done) dataRefresh?.get()?.onAction()
                    }
                }

                override fun onFail(status: TYJsonStatusRes) {
                    // A failure is only logged: the item stays, and done is not called.
                    AppLog.error("Favorites", "failed to remove favourite " + resource.resId + ": " + status)
                }
            })
    }

    /** One page of the user's share records. */
    fun getMyRecords(forceRefresh: Boolean, from: Int, count: Int, caller: String,
                     onSucceed: ResultCallback<List<ResourceShareRecord>?>, onFail: ResultCallback<TYJsonStatusRes>) {
        val type = object : TypeToken<MyHttpReturnValue<List<ResourceShareRecord>>>() {}.type
        HttpManage.getInstance().getJsonWithParams("api/goods/sharerecords",
            hashMapOf("from" to from.toString(), "count" to count.toString()), type,
            object : HttpManage.JsonCallback<MyHttpReturnValue<List<ResourceShareRecord>>> {
                override fun onSuccess(data: MyHttpReturnValue<List<ResourceShareRecord>>) {
                    // The list in data.value may be null, which the callback type allows.
                    onSucceed.onResult(data.value)
                }

                override fun onFail(status: TYJsonStatusRes) {
                    onFail.onResult(status)
                }
            })
    }

    companion object {
        /**
         * Created eagerly with the companion object, so getInstance always returns this one
         * instance.
         */
        private val instance = DebugLogger()

        @JvmStatic
        fun getInstance(): DebugLogger = instance
    }
}
