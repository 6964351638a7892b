/*
 * Every function hands ResourceService.fetch one path under api/goods and a parameter map, with
 * the caller's from, count, onLoad and onError passed on unchanged; only the path and the
 * parameters differ. restype is always sent, and the catalogue list adds cata.
 */
package layout.ae.goods

import app.goods.list.ResourceService
import callback.ResultCallback
import com.elrirel.data.TYJsonStatusRes
import layout.ae.goods.data.AECommonResource

/**
 * Pages of the user's own common-resource lists (on sale, under review, rejected, bought, imported,
 * used lately, and a catalogue by category) from the maker's server, through ResourceService.fetch. The server is
 * asked every time, so forceRefresh changes nothing.
 */
object AECommonResourceLoder {

    /**
     * Results and failures come only through the callbacks, as fetch delivers them; nothing is
     * returned here.
     */
    @JvmStatic
    fun loadMyList(forceRefresh: Boolean, resType: String, from: Int, count: Int,
                   onLoad: ResultCallback<List<AECommonResource>?>, onError: ResultCallback<TYJsonStatusRes>) {
        ResourceService.fetch("api/goods/myonsale", mapOf("restype" to resType), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadUnderViewList(forceRefresh: Boolean, resType: String, from: Int, count: Int,
                          onLoad: ResultCallback<List<AECommonResource>?>, onError: ResultCallback<TYJsonStatusRes>) {
        ResourceService.fetch("api/goods/underreview", mapOf("restype" to resType), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadRejectList(forceRefresh: Boolean, resType: String, from: Int, count: Int,
                       onLoad: ResultCallback<List<AECommonResource>?>, onError: ResultCallback<TYJsonStatusRes>) {
        ResourceService.fetch("api/goods/rejected", mapOf("restype" to resType), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadBoughtList(forceRefresh: Boolean, resType: String, from: Int, count: Int,
                       onLoad: ResultCallback<List<AECommonResource>?>, onError: ResultCallback<TYJsonStatusRes>) {
        ResourceService.fetch("api/goods/bought", mapOf("restype" to resType), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadListWithResType(forceRefresh: Boolean, resType: String, cataId: String, from: Int, count: Int,
                            onLoad: ResultCallback<List<AECommonResource>?>, onError: ResultCallback<TYJsonStatusRes>) {
        // The one call with a second parameter: cataId goes out under the name cata, beside
        // restype.
        ResourceService.fetch("api/goods/reslist", mapOf("restype" to resType, "cata" to cataId), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadImportList(forceRefresh: Boolean, resType: String, from: Int, count: Int,
                       onLoad: ResultCallback<List<AECommonResource>?>, onError: ResultCallback<TYJsonStatusRes>) {
        ResourceService.fetch("api/goods/importlist", mapOf("restype" to resType), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadRecentList(forceRefresh: Boolean, resType: String, from: Int, count: Int,
                       onLoad: ResultCallback<List<AECommonResource>?>, onError: ResultCallback<TYJsonStatusRes>) {
        ResourceService.fetch("api/goods/usedlist", mapOf("restype" to resType), from, count, onLoad, onError)
    }
}
