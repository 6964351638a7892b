/*
 * Supplies the "my shares" list to a SearchListFragment. The title, item binding and search
 * records work as in the favorites source, but over BaseGoodsItem rows. On attach it keeps a weak
 * reference to the fragment and hides the fragment's find-similar frame.
 */
package app.goods.ui

import android.view.View
import androidx.fragment.app.FragmentActivity
import app.goods.list.BaseGoodsItem
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.TYJsonStatusRes
import search.SearchEntry
import java.lang.ref.WeakReference
import layout.ae.goods.base.UserBaseResource
import ui.holder.ItemViewHolder

class MyShareDataSource(
    private val activity: FragmentActivity,
    private val fragmentContainerId: Int,
) : SearchListFragment.DataListHandler<BaseGoodsItem<UserBaseResource>>() {

    /**
     * Set in onFragmentAttached. It is weak so the handler does not keep the fragment alive.
     */
    private var fragmentRef: WeakReference<SearchListFragment<BaseGoodsItem<UserBaseResource>>>? = null

    /**
     * function: 获取当前资源类型的菜单标题
     */
    override fun getTitleFor(resType: String): String {
        return activity.getString(R.string.myshare)
    }

    override fun bindHolder(
        holder: ItemViewHolder,
        item: BaseGoodsItem<UserBaseResource>
    ) {
        item.bindHolder(holder)
    }

    override fun onFragmentAttached(frag: SearchListFragment<BaseGoodsItem<UserBaseResource>>) {
        super.onFragmentAttached(frag)
        fragmentRef = WeakReference(frag)
        // The find-similar frame is hidden for every fragment this source is attached to.
        frag.binding.findSimilarFrame.visibility = View.GONE
    }

    /**
     * Search strings are title, description, each tag, then the uploader's nickname. Missing tags
     * or userInfo add nothing.
     */
    override fun toRecord(item: BaseGoodsItem<UserBaseResource>): SearchEntry<BaseGoodsItem<UserBaseResource>> {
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
    override fun loadPage(resType: String, forcerefresh: Boolean, from: Int, requestCount: Int, onSucceed: ResultCallback<List<BaseGoodsItem<UserBaseResource>>>, onFail: ResultCallback<TYJsonStatusRes>) {
        // do nothing
    }
}
