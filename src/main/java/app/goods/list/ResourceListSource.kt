/*
 * Supplies a paged list of resource items to a list fragment and picks the backend loader by the
 * category string cata. loadPage calls one loader per category. On success, most branches pass the
 * raw AECommonResource list through wrapResources. That method wraps each resource in
 * ResourceItemUi and CommonResItem, sets a display mode from cata and links callbacks back to this
 * source. toRecordItem supplies the strings the list searches on, and bindHolder lets each item
 * fill its own view holder.
 */
package app.goods.list

import androidx.fragment.app.FragmentActivity
import debug.DebugLogger
import app.editor.ToastUtils
import app.goods.ui.AbstractRecordLoader
import app.goods.ui.ListFragment
import app.login.CommonResFavLoader
import search.SearchEntry
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.MyTag
import com.elrirel.utils.FileUtils
import layout.ae.goods.data.AECommonResource
import ui.holder.ItemViewHolder
import java.lang.ref.WeakReference

class ResourceListSource(
    val resType: String,
    val cata: String,
    val fragmentContainerId: Int,
    val activity: FragmentActivity,
    val loadCataId: String,
    var onInitItem:ResultCallback<CommonResItem>? = null,
) : AbstractRecordLoader<CommonResItem>() {
    /**
     * Search strings come in this order: title, description, each tag, then the uploader's
     * nickname when user info exists. A resource with two tags and a user yields five strings.
     */
    override fun toRecordItem(item: CommonResItem): SearchEntry<CommonResItem> {
        val strList = ArrayList<String>()
        strList.add(item.item.item.title)
        strList.add(item.item.item.resDescription)
        item.item.item.tags?.forEach { tagInfo: MyTag ->
            strList.add(tagInfo.tag)
        }
        item.item.item.userInfo?.let { userInfo -> strList.add(userInfo.nickName) }
        return SearchEntry(strList, item)
    }

    override fun bindHolder(
        fragList: ListFragment<CommonResItem>,
        holder: ItemViewHolder,
        accountRecord: CommonResItem,
        position: Int,
    ) {
        // Rendering is delegated to the item, so each CommonResItem fills the holder from its own
        // state.
        accountRecord.bindHolder(holder)
    }

    fun wrapResources(items: List<AECommonResource>): List<CommonResItem> {
        val cItemList = ArrayList<CommonResItem>(items.size)
        // The directory is chosen by comparing resType, not cata, with the local category value.
        // Each item's path is that directory joined with its resId.
        val resDir =
            if (resType == AudioCategory.getLocalCata()) FileUtils.getLocalResDir(resType) else FileUtils.getResDir(resType)
        for (suc in items) {
            val dataC = ResourceItemUi(activity, suc, FileUtils.joinDirPath(resDir, suc.resId))
            val cItem = CommonResItem(activity, fragmentContainerId, dataC)
            // The base class's selection callback is attached only when one is set, cast to the
            // callback type the item expects.
            callback?.let {
                cItem.selectCallback = it as ResultCallback<ItemUIBase<AECommonResource>>
            }
            // A weak reference lets items report actions to this source without keeping it
            // reachable.
            cItem.actionListener = WeakReference(this)
            // Exactly one branch runs per item. Under-view and review both give review mode, and
            // import and recent both give recent mode. Local sets edit mode on the wrapper instead
            // of a data mode, and any other category falls to default mode.
            if (AudioCategory.getBoughtCata() == cata) {
                dataC.setBoughtMode()
            } else if (AudioCategory.getLocalCata() == cata) {
                cItem.editMode = true
            } else if(AudioCategory.getUnderViewCata() == cata){
                dataC.setReviewMode()
            }else if(AudioCategory.getRejectCata() == cata){
                dataC.setRejectMode()
            }else if(AudioCategory.getReviewCata() == cata){
                dataC.setReviewMode()
            }else if(AudioCategory.getImportCata() == cata){
                dataC.setRecentMode()
            }else if(AudioCategory.getRecentCata() == cata){
                dataC.setRecentMode()
            }else {
                dataC.setDefaultMode()
            }
            // the current callback is read each time an item reports an update
            if (onInitItem != null) {
                cItem.updateCallback = (ResultCallback { t->
                    onInitItem!!.onResult(t)
                })
            }
            cItemList.add(cItem)
        }
        return cItemList
    }

    override fun getLayoutId(): Int {
        return R.layout.ae_template_item
    }

    override fun loadPage(
        forcerefresh: Boolean,
        from: Int,
        requestCount: Int,
        onLoad: ResultCallback<List<CommonResItem>>?,
        onError: ResultCallback<Exception>?,
    ) {
        // Only the matching category branch runs, and if cata matches none, neither onLoad nor
        // onError is called. Failure handling differs by branch: some forward to onError, while
        // others only show a toast.
        if (cata == AudioCategory.getCataStr()) {
            DebugLogger.log()
            ResourceService.loadResList(cata, resType, from, requestCount,
                ResultCallback {
                    val dataList = wrapResources(it)
                    // The public category list and the user's published list show items in compact
                    // mode. Other categories leave that flag unchanged.
                    dataList.forEach{
                        it.compactMode = true
                    }
                    onLoad?.onResult(dataList)
                }, ResultCallback {
                    onError?.onResult(it.toException())
                })
        } else if (cata == AudioCategory.getUserPubResCata()) {
            DebugLogger.log()
            ResourceService.loadUserPubResources(
                resType,
                from,
                requestCount,
                ResultCallback {
                    val dataList = wrapResources(it)
                    dataList.forEach{
                        it.compactMode = true
                    }
                    onLoad?.onResult(dataList)
                }, ResultCallback {
                    onError?.onResult(it.toException())
                })
        }else if(cata == AudioCategory.getUnderViewCata()){
            DebugLogger.log()
            ResourceService.loadUnderReview(
                resType,
                from,
                requestCount,
                ResultCallback {
                    onLoad?.onResult(wrapResources(it))
                }, ResultCallback {
                    // Failures here only show a toast, so onError is not called and the caller
                    // gets no completion signal.
                    ToastUtils.showShortText(activity, it?.toString())
                })
        }else if(AudioCategory.getBoughtCata() == cata){
            DebugLogger.log()
            // Bought items are fetched without resType.
            ResourceService.loadBought(
                from,
                requestCount,
                ResultCallback {
                    onLoad?.onResult(wrapResources(it))
                }, ResultCallback {
                    onError?.onResult(it.toException())
                })
        }else if(cata == AudioCategory.getRejectCata()){
            DebugLogger.log()
            ResourceService.loadReject(
                resType,
                from,
                requestCount,
                ResultCallback {
                    onLoad?.onResult(wrapResources(it))
                }, ResultCallback {
                    ToastUtils.showShortText(activity, it?.toString())
                })
        }
        else if (cata == AudioCategory.getFavCata()) {
            DebugLogger.log()
            // Only this loader receives forcerefresh; the other branches ignore it.
            CommonResFavLoader.loadCommonResFavList(
                forcerefresh,
                resType,
                from,
                requestCount,
                ResultCallback {
                    val dataList = wrapResources(it)
                    onLoad?.onResult(dataList)
                },
                ResultCallback {
                    ToastUtils.showShortText(activity, it?.toString())
                })
        } else if (cata == AudioCategory.getLocalCata()) {
            DebugLogger.log()
            // Local items skip wrapResources: they get no directory join and no selection or
            // update callbacks, only edit mode and the action listener. No error callback is
            // passed here.
            LocalResourceFetcher.fetchAppResourcesFlow(resType,from,requestCount,
                ResultCallback {
                    val cItemList = ArrayList<CommonResItem>(it.size)
                    for(item in it){
                       val ui = CommonResItem(activity, fragmentContainerId, item)
                        ui.actionListener = WeakReference(this)
                        ui.editMode = true
                        cItemList.add(ui)
                    }
                    onLoad?.onResult(cItemList)
                })
        } else if (cata == AudioCategory.getSellCata()) {
            DebugLogger.log()
            MyOnSellLoader.fetchMyOnSellList(resType, from, requestCount,
                ResultCallback {
                    onLoad?.onResult(wrapResources(it))
                }, ResultCallback {
                    ToastUtils.showShortText(activity, it?.toString())
                })
        }
    }
}
