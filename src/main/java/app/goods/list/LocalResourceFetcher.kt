/*
 * Forwards a page request for local resources to LocalResourceLoader, never asking for a forced
 * refresh.
 */
package app.goods.list

import app.goods.ui.BaseResourceFragment
import callback.ResultCallback
import layout.ae.goods.data.AECommonResource

/** Pages of the user's own (local) resources of a type, read by LocalResourceLoader. */
object LocalResourceFetcher {

    @JvmStatic
    fun fetchAppResourcesFlow(resType: String, from: Int, count: Int,
                              onLoad: ResultCallback<List<BaseResourceFragment<AECommonResource>>>) {
        LocalResourceLoader.loadLocalList(false, resType, from, count, onLoad)
    }
}
