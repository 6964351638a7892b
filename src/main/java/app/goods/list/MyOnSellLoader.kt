/*
 * Asks ResourceService.fetch for one page of api/goods/myonsale, filtered by type; pages go to
 * onLoad and failures or non-ok answers to onError.
 */
package app.goods.list

import callback.ResultCallback
import com.elrirel.data.TYJsonStatusRes
import layout.ae.goods.data.AECommonResource

/** Pages of the resources the user has on sale, from the maker's server (ResourceService.fetch). */
object MyOnSellLoader {

    @JvmStatic
    fun fetchMyOnSellList(resType: String, from: Int, count: Int,
                          onLoad: ResultCallback<List<AECommonResource>>, onError: ResultCallback<TYJsonStatusRes>) {
        ResourceService.fetch("api/goods/myonsale", mapOf("restype" to resType), from, count, onLoad, onError)
    }
}
