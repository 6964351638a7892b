/*
 * Requests api/goods/buyhistory with the resource id and paging as string parameters, then passes
 * the decoded trade records straight to onLoad, so, unlike ResourceService, nothing replaces a
 * missing list.
 */
package app.goods.ui

import callback.ResultCallback
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.network.HttpManage
import com.google.gson.reflect.TypeToken
import layout.ae.goods.modes.ResourceTradeRecord

/** The sales of one of the user's resources, a page at a time, from the maker's server. */
object AECommon {

    /** onLoad gets the page (null when the answer holds none) on the main thread; failures go to onError. */
    @JvmStatic
    fun getResourceBuyHistory(resId: Long, from: Int, count: Int,
                              onLoad: ResultCallback<MutableList<ResourceTradeRecord>?>,
                              onError: ResultCallback<TYJsonStatusRes>) {
        val params = hashMapOf("resid" to resId.toString(), "from" to from.toString(), "count" to count.toString())
        // The TypeToken keeps the generic element type, so the records decode as
        // ResourceTradeRecord.
        val type = object : TypeToken<MyHttpReturnValue<MutableList<ResourceTradeRecord>>>() {}.type
        HttpManage.getInstance().getJsonWithParams("api/goods/buyhistory", params, type,
            object : HttpManage.JsonCallback<MyHttpReturnValue<MutableList<ResourceTradeRecord>>> {
                override fun onSuccess(data: MyHttpReturnValue<MutableList<ResourceTradeRecord>>) {
                    // data.value is passed on unchanged, so onLoad must handle null; the list is
                    // mutable and the receiver may change it.
                    onLoad.onResult(data.value)
                }

                override fun onFail(status: TYJsonStatusRes) {
                    onError.onResult(status)
                }
            })
    }
}
