/*
 * Supplies resource items to a SearchListFragment. loadPage asks LatestAccessMgr for a page of
 * resources of one type and wraps each through createUiItem. Audio resources become
 * ResourceListItem objects, which get delete confirmation, download-state display and their own
 * layout. Every other type becomes an OwnResourceItem. Both kinds refresh the attached fragment's
 * list from their click action, through the weak reference set in onFragmentAttached. Deletion
 * runs as an OK/Cancel dialog, then LatestAccessMgr.delete, then the item's selectCallback.
 */
package app.goods.ui

import access.LatestAccessMgr
import androidx.fragment.app.FragmentActivity
import app.goods.list.AudioCategory
import app.goods.list.BaseResourceItem
import app.goods.list.CommonResourceItem
import app.goods.list.OwnResourceItem
import app.goods.list.ResourceListItem
import callback.ResultCallback
import callback.ActionCallback
import com.elrirel.R
import com.elrirel.data.TYJsonStatusRes
import restype.ResTypes
import search.SearchEntry
import java.lang.ref.WeakReference
import layout.ae.goods.base.UserBaseResource
import layout.ae.goods.data.AECommonResource
import app.dialog.DialogHelper
import ui.holder.ItemViewHolder

class ResourceListPresenter(
    val activity: FragmentActivity,
    val fragmentContainerId: Int
) :
    SearchListFragment.DataListHandler<BaseResourceItem<UserBaseResource>>() {

    /**
     * Stays null until onFragmentAttached, so click actions do nothing before then because of the
     * safe-call chain.
     */
    private var fragmentRef: WeakReference<SearchListFragment<BaseResourceItem<UserBaseResource>>>? =
        null

    /**
     * Only shows the dialog, with an empty title and the delete question; deletion itself happens
     * in DeleteConfirmListener.onConfirm.
     */
    fun confirmDelete(uiitem: ResourceListItem) {
        activity?.let {
            DialogHelper.showOkCancelDialog(
                activity,
                "",
                it.getString(R.string.deleteask),
                DeleteConfirmListener(uiitem)
            )
        }
    }

    /**
     * The `as AECommonResource` cast throws ClassCastException for any other resource class, in
     * both branches.
     */
    fun createUiItem(resType: String, item: UserBaseResource): BaseResourceItem<UserBaseResource> = if (resType == ResTypes.audioType()) {
        val desItem = CommonResourceItem(item as AECommonResource)
        desItem.markReady()
        val uiItem = ResourceListItem(activity, fragmentContainerId, desItem, AudioCategory.getRecentCata())
        // Clicking an audio item asks whether to delete it rather than opening it.
        uiItem.setClickListener({ confirmDelete(it) })
        uiItem.clickAction = (ActionCallback {
            fragmentRef?.get()?.refreshCurrentList()
        })
        // Runs when the item binds: default effects always show as downloaded, and any other item
        // gets its state from LatestAccessMgr by resId.
        uiItem.setBindListener({
            if (item.isDefaultEffect()) {
                // Show downloaded string in status
                uiItem.showActionButton(R.string.downloaded)
            } else {
                LatestAccessMgr.instance.updateDownloadState(item.resId, uiItem, it)
            }
        })
        uiItem as BaseResourceItem<UserBaseResource>
    } else {
        val desItem = CommonResourceItem(item as AECommonResource)
        desItem.markReady()
        val uiItem = OwnResourceItem(activity, fragmentContainerId, desItem)
        uiItem.clickAction = (ActionCallback {
            fragmentRef?.get()?.refreshCurrentList()
        })
        uiItem as BaseResourceItem<UserBaseResource>
    }

    /**
     * Builds the search texts: title, description, each tag, and the uploader nickname. For
     * example, two tags plus userInfo give five strings. A null tags or userInfo just adds
     * nothing.
     */
    override fun toRecord(item: BaseResourceItem<UserBaseResource>): SearchEntry<BaseResourceItem<UserBaseResource>> {
        val list = ArrayList<String>()
        list.add(item!!.item.item.title)
        list.add(item!!.item.item.resDescription)

        item!!.item.item.tags?.forEach {
            list.add(it.tag)
        }

        item!!.item.item.userInfo?.let {
            list.add(it.nickName)
        }

        val entry = SearchEntry(
            list,
            item!!
        )

        return entry
    }

    /**
     * Audio uses its own row layout; every other type falls back to the base choice.
     */
    override fun layoutIdFor(resType: String): Int {
        if (resType == ResTypes.audioType()) {
            return R.layout.audio_res_item
        }
        return super.layoutIdFor(resType)
    }

    /**
     * Audio returns 0; every other type defers to the base class.
     */
    override fun spanCountFor(resType: String): Int {
        if (resType == ResTypes.audioType()) {
            return 0
        }
        return super.spanCountFor(resType)
    }

    /**
     * The same title is returned for every resource type.
     */
    override fun getTitleFor(resType: String): String {
        return activity.getString(R.string.mybought)
    }

    override fun bindHolder(holder: ItemViewHolder, item: BaseResourceItem<UserBaseResource>) {
        item.bindHolder(holder)
    }

    /**
     * The base handler is informed first, then the fragment is kept weakly for the click actions.
     */
    override fun onFragmentAttached(frag: SearchListFragment<BaseResourceItem<UserBaseResource>>) {
        super.onFragmentAttached(frag)
        fragmentRef =
            WeakReference<SearchListFragment<BaseResourceItem<UserBaseResource>>>(frag)
    }

    /**
     * Forwards the type and paging arguments unchanged to getAllUsedList. Each resource is
     * converted in order, and a failure status is passed straight to onFail.
     */
    override fun loadPage(
        resType: String,
        forcerefresh: Boolean,
        from: Int,
        requestCount: Int,
        onSucceed: ResultCallback<List<BaseResourceItem<UserBaseResource>>>,
        onFail: ResultCallback<TYJsonStatusRes>
    ) {
        val caccess = LatestAccessMgr.instance

        val clst = object :
            ResultCallback<List<AECommonResource>> {
            override fun onResult(list: List<AECommonResource>?) {
                val res = ArrayList<BaseResourceItem<UserBaseResource>>(list?.size!!)
                list?.forEach {
                    res.add(createUiItem(resType, it!!))
                }
                onSucceed.onResult(res)
            }
        }

        val tylst = object :
            ResultCallback<TYJsonStatusRes> {
            override fun onResult(res: TYJsonStatusRes?) {
                onFail.onResult(res)
            }

        }

        caccess.getAllUsedList(resType, forcerefresh, from, requestCount, clst, tylst)
    }

    class DeleteConfirmListener(private val uiitem: ResourceListItem) :
        DialogHelper.ConfirmCallback {

        override fun onConfirm() {
            val caccess = LatestAccessMgr.instance
            val item = uiitem!!.item.item
            item.let {
                // When the delete call returns, selectCallback (if set) receives the item. This
                // happens whatever value the deleted flag holds.
                caccess.delete(it.resId, uiitem, object : ResultCallback<Boolean> {
                    override fun onResult(deleted: Boolean?) {
                        val callback = uiitem!!.selectCallback
                        if (callback != null) {
                            callback.onResult(uiitem)
                        }
                    }
                })
            }
        }

        /**
         * Cancelling leaves the item untouched.
         */
        override fun onCancel() {
        }
    }
}
