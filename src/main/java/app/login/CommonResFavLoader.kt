/*
 * Declares a loader for favourite common resources, paged by from and count and filtered by
 * resource type. The companion version forwards to repository.DebugLogger.getResourceList with the
 * remaining arguments fixed, and results arrive through onFinsh or onError. onDataRefresh is held
 * as a weak reference, so it does not keep its callback alive.
 */
package app.login

import callback.ResultCallback
import callback.ActionCallback
import com.elrirel.data.TYJsonStatusRes
import layout.ae.goods.data.AECommonResource
import java.lang.ref.WeakReference

interface CommonResFavLoader {
    fun loadCommonResFavList(forceReload: Boolean, resType: String, from: Int, count: Int, onFinsh: ResultCallback<List<AECommonResource?>?>, onError: ResultCallback<TYJsonStatusRes?>, onDataRefresh: WeakReference<ActionCallback?>? = null)

    /** The user's favourite resources, kept on the maker's server (repository.DebugLogger). */
    companion object {
        fun loadCommonResFavList(forceReload: Boolean, resType: String, from: Int, count: Int, onFinsh: ResultCallback<List<AECommonResource>>, onError: ResultCallback<TYJsonStatusRes>, onDataRefresh: WeakReference<ActionCallback>? = null) {
            repository.DebugLogger.getInstance().getResourceList(forceReload, from, count, "", resType, false, 0, onFinsh, onError, onDataRefresh)
        }
    }
}
