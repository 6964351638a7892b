/*
 * Supplies the favorites list to a SearchListFragment. It picks row layouts and the menu title,
 * turns loaded AECommonResource records into list items, and builds search records from each
 * item's text. The fragment calls onFragmentAttached, which stores a weak reference so refreshTask
 * can later ask that fragment to reload. loadPage fetches resources through
 * DebugLogger.getInstance() and wraps each one as an audio ResourceListItem or a
 * SharedResourceItem. Removing a favorite from an audio row hands refreshTask to the repository,
 * which leads back to refreshCurrentList on the UI thread.
 */
package app.goods.ui

import callback.ActionCallback
import androidx.fragment.app.FragmentActivity
import app.goods.list.AudioCategory
import app.goods.list.BaseResourceItem
import app.goods.list.CommonResourceItem
import app.goods.list.ResourceListItem
import app.goods.list.SharedResourceItem
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.utils.ThreadUtils
import repository.DebugLogger
import restype.ResTypes
import search.SearchEntry
import java.lang.ref.WeakReference
import layout.ae.goods.base.UserBaseResource
import layout.ae.goods.data.AECommonResource
import ui.holder.ItemViewHolder

class FavoriteDataSource(
    private val activity: FragmentActivity,
    private val fragmentContainerId: Int,
) : SearchListFragment.DataListHandler<BaseResourceItem<UserBaseResource>>() {

    /**
     * Weak, so this handler does not keep a popped fragment alive. It stays null until
     * onFragmentAttached runs, and until then refreshTask does nothing.
     */
    private var fragmentRef: WeakReference<SearchListFragment<BaseResourceItem<UserBaseResource>>>? = null
    /**
     * One shared refresh action is given to the repository both on delete and in loadPage.
     * runOnUiThread makes the list refresh run on the UI thread whatever thread invokes the
     * callback.
     */
    private val refreshTask = ActionCallback {
        ThreadUtils.runOnUiThread {
            fragmentRef?.get()?.refreshCurrentList()
        }
    }

    /**
     * function: 获取某资源类型的item的layout资源ID
     */
    override fun layoutIdFor(resType: String): Int {
        // Audio resources use their own row layout; every other type falls back to the parent's
        // choice.
        return when(resType) {
            ResTypes.getAudioType() -> R.layout.audio_res_item
            else -> super.layoutIdFor(resType)
        }
    }

    /**
     * function: 某资源占几个格子
     */
    override fun spanCountFor(resType: String): Int {
        return when(resType) {
            // Audio returns 0 instead of the parent's span count; other types defer to the parent.
            ResTypes.getAudioType() -> 0
            else -> super.spanCountFor(resType)
        }
    }

    /**
     * function: 获取当前资源类型的菜单标题
     */
    override fun getTitleFor(resType: String): String {
        // The same favorites title is returned for every resource type.
        return activity.getString(R.string.myfavorite)
    }


    override fun bindHolder(
        holder: ItemViewHolder,
        item: BaseResourceItem<UserBaseResource>
    ) {
        item.bindHolder(holder)
    }

    override fun onFragmentAttached(frag: SearchListFragment<BaseResourceItem<UserBaseResource>>) {
        super.onFragmentAttached(frag)
        // Only a weak reference is kept, so the fragment can still be collected once it leaves the
        // screen.
        fragmentRef = WeakReference(frag)
    }

    /**
     * Both branches cast the item to AECommonResource, so any other UserBaseResource subtype
     * throws ClassCastException here. Audio items also get a ResourceListItem in the favorites
     * category with a bind listener.
     */
    private fun createItem(resType: String, item: UserBaseResource):BaseResourceItem<UserBaseResource> {
        return when(resType) {
            ResTypes.getAudioType()-> {
                val cci = CommonResourceItem(item as AECommonResource)
                cci.markReady()
                val rli = ResourceListItem(activity, fragmentContainerId, cci, AudioCategory.getFavCata())
                rli.setClickListener(ResultCallback {

                })
                rli.setBindListener(ResultCallback { panel ->
                    with(panel) {
                        // Every row in this list is a favorite, so the icon starts selected.
                        imageView62.isSelected = true
                        imageView62.setOnClickListener {
                            // Tapping the icon asks the repository to remove this favorite and
                            // then run refreshTask to reload the list.
                            DebugLogger.getInstance().delFromFavorite(item, rli, refreshTask)
                        }
                        // After the click handler is set, checkFavorite re-checks the state for
                        // item.resId against the same view.
                        DebugLogger.getInstance().checkFavorite(item.resId, imageView62)
                    }
                })
                rli as BaseResourceItem<UserBaseResource>
            }
            else -> {
                val cci = CommonResourceItem(item as AECommonResource)
                cci.markReady()
                SharedResourceItem(activity,
                    fragmentContainerId,
                    cci) as BaseResourceItem<UserBaseResource>
            }
        }
    }

    /**
     * Search strings are built in order: title, description, each tag, then the uploader's
     * nickname. Null tags or userInfo add nothing. For example, a title, a description and two
     * tags give four strings.
     */
    override fun toRecord(item: BaseResourceItem<UserBaseResource>): SearchEntry<BaseResourceItem<UserBaseResource>> {
        val f = mutableListOf<String>(item.item.item.title, item.item.item.resDescription)
        item.item.item.tags?.forEach {
            f.add(it.tag)
        }
        item.item.item.userInfo?.let {
            f.add(it.nickName)
        }
        return SearchEntry(f, item)
    }

    /**
     * function: 装载某类型资源从from开始的requestCount项
     */
    override fun loadPage(resType: String, forcerefresh: Boolean, from: Int, requestCount: Int, onSucceed: ResultCallback<List<BaseResourceItem<UserBaseResource>>>, onFail: ResultCallback<TYJsonStatusRes>) {
        val repository = DebugLogger.getInstance()
        // Each loaded resource goes through createItem in order, so the result has the same size
        // and order as resList. An empty resList still calls onSucceed, with an empty list.
        val succeed = ResultCallback<List<AECommonResource>> { resList->
            val list = ArrayList<BaseResourceItem<UserBaseResource>>(resList.size)
            resList.forEach {
                list.add(createItem(resType, it))
            }
            onSucceed.onResult(list)
        }
        // Failures pass the repository's status on unchanged.
        val fail = ResultCallback<TYJsonStatusRes> { res->
            onFail.onResult(res)
        }
        // The page size sent is the literal 10, starting at from. refreshTask is passed inside a
        // WeakReference.
        repository.getResourceList(forcerefresh, from, 10, "",
            resType,false,0, succeed, fail, WeakReference(refreshTask))
    }
}
