/*
 * Bridges a list fragment's paging list and a resource type: the paging list calls the loader
 * requester, which hands every request to the subclass's loadPage, while ItemListener events edit
 * the fragment's list in place. The fragment is held weakly, so every list access goes through
 * getItemList and does nothing before setFragmentRef is called or after the fragment is collected.
 */
package app.goods.ui

import app.goods.list.BaseResourceItem
import app.goods.list.ItemListener
import callback.ResultCallback
import layout.common.recycleview.MyLoadItemList
import search.SearchEntry
import ui.holder.ItemViewHolder
import java.lang.ref.WeakReference

abstract class AbstractRecordLoader<UIType : BaseResourceItem<*>> : ItemListener<UIType> {

    companion object {
        /**
         * Both matchers compare with ==, so matching follows the item type's equals, not identity.
         */
        fun matchesRecord(
            record: BaseResourceItem<*>,
            entry: SearchEntry<*>
        ) = entry.item == record

        fun matchesRecordEntry(
            record: BaseResourceItem<*>,
            entry: SearchEntry<*>
        ) = entry.item == record
    }

    @JvmField
    var fragmentRef: WeakReference<ListFragment<UIType>>? = null
    @JvmField
    var callback: ResultCallback<UIType>? = null
    @JvmField
    var loaded = false

    override fun onCompleted() {
        val loader = getItemList()
        loader?.onEmptyData()
    }

    /**
     * An updated item is removed from the list, not refreshed in place; with no fragment this does
     * nothing.
     */
    override fun onItemUpdated(item: UIType) {
        val loader = getItemList()
        loader?.removeItem {
            matchesRecord(item, it)
        }
    }

    fun getCallback(): ResultCallback<UIType>? = callback

    @JvmField
    val loader = object : MyLoadItemList.DataRequester<UIType> {
        override fun requestData(
            forcerefresh: Boolean,
            from: Int,
            requestCount: Int,
            onLoad: ResultCallback<List<UIType>>?,
            onError: ResultCallback<Exception>?
        ) {
            loadPage(forcerefresh, from, requestCount, onLoad, onError)
        }
    }

    open fun getLoader(): MyLoadItemList.DataRequester<UIType> = loader

    abstract fun loadPage(
        forcerefresh: Boolean,
        from: Int,
        requestCount: Int,
        onLoad: ResultCallback<List<UIType>>?,
        onError: ResultCallback<Exception>?
    )

    open fun getPageSize(): Int {
        return 1
    }

    open fun getItemList(): MyLoadItemList<SearchEntry<UIType>>? {
        return fragmentRef?.get()?.loadList
    }

    abstract fun bindHolder(fragList: ListFragment<UIType>, holder: ItemViewHolder, accountRecord: UIType, position: Int)
    abstract fun getLayoutId(): Int

    abstract fun toRecordItem(item: UIType): SearchEntry<UIType>

    open fun isLoaded(): Boolean {
        return this.loaded
    }

    /**
     * The loaded item is wrapped by toRecordItem and swapped in for the entry whose item equals
     * it.
     */
    override fun onItemLoaded(item: UIType) {
        val record = toRecordItem(item)
        getItemList()?.replaceItem(record) {
            matchesRecordEntry(item, it)
        }
    }

    fun setFragmentRef(ref: WeakReference<ListFragment<UIType>>?) {
        this.fragmentRef = ref
    }
}
