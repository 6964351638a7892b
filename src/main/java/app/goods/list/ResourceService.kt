/*
 * Every list call goes through fetch, which adds the paging keys to a copy of the query, asks
 * HttpManage for JSON decoded as MyHttpReturnValue of a resource list, and unwraps the value for
 * onLoad.
 */
package app.goods.list

import callback.ResultCallback
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.network.HttpManage
import com.google.gson.reflect.TypeToken
import layout.ae.goods.data.AECommonResource

/**
 * Pages of the store's resource lists from the maker's server (api/goods/NAME, with the type, the
 * first index and the count): a catalogue, the user's published, under-review, rejected and bought
 * resources. Answers arrive on the main thread; a failure or a non-ok answer goes to onError.
 */
object ResourceService {

    @JvmStatic
    fun loadResList(cata: String, resType: String, from: Int, count: Int,
                    onLoad: ResultCallback<List<AECommonResource>>, onError: ResultCallback<TYJsonStatusRes>) {
        fetch("api/goods/reslist", mapOf("cata" to cata, "restype" to resType), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadUserPubResources(resType: String, from: Int, count: Int,
                             onLoad: ResultCallback<List<AECommonResource>>, onError: ResultCallback<TYJsonStatusRes>) {
        fetch("api/goods/mypublished", mapOf("restype" to resType), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadUnderReview(resType: String, from: Int, count: Int,
                        onLoad: ResultCallback<List<AECommonResource>>, onError: ResultCallback<TYJsonStatusRes>) {
        fetch("api/goods/underreview", mapOf("restype" to resType), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadReject(resType: String, from: Int, count: Int,
                   onLoad: ResultCallback<List<AECommonResource>>, onError: ResultCallback<TYJsonStatusRes>) {
        fetch("api/goods/rejected", mapOf("restype" to resType), from, count, onLoad, onError)
    }

    @JvmStatic
    fun loadBought(from: Int, count: Int,
                   onLoad: ResultCallback<List<AECommonResource>>, onError: ResultCallback<TYJsonStatusRes>) {
        // Unlike the other lists, the bought list sends no restype, only the paging keys.
        fetch("api/goods/bought", emptyMap(), from, count, onLoad, onError)
    }

    /** Requests one page of api path; a missing list in an ok answer is an empty page. */
    @JvmStatic
    fun fetch(path: String, query: Map<String, String>, from: Int, count: Int,
              onLoad: ResultCallback<in List<AECommonResource>>?, onError: ResultCallback<in TYJsonStatusRes>?) {
        // The query is copied, so the caller's map is left as it is, and from and count overwrite
        // any keys of the same name; e.g. restype img, from 40, count 20 sends restype=img,
        // from=40, count=20. The in projections let callbacks of a supertype be passed.
        val params = HashMap(query)
        params["from"] = from.toString()
        params["count"] = count.toString()
        // The anonymous TypeToken subclass keeps the generic list type at run time, which a plain
        // class literal would lose, so the value decodes into AECommonResource objects.
        val type = object : TypeToken<MyHttpReturnValue<List<AECommonResource>>>() {}.type
        HttpManage.getInstance().getJsonWithParams(path, params, type,
            object : HttpManage.JsonCallback<MyHttpReturnValue<List<AECommonResource>>> {
                override fun onSuccess(data: MyHttpReturnValue<List<AECommonResource>>) {
                    // An ok answer without a value becomes an empty list, so onLoad never sees
                    // null; either callback may be null and is then skipped.
                    onLoad?.onResult(data.value ?: emptyList())
                }

                override fun onFail(status: TYJsonStatusRes) {
                    onError?.onResult(status)
                }
            })
    }
}
