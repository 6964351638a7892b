/*
 * Shows a paged, searchable list of items in a Fragment, with the data coming from an
 * AbstractRecordLoader. The two-argument constructor builds a data requester for the list widget.
 * That requester fetches a page, wraps each result as a SearchEntry and stores every entry in
 * items. It then passes the page on, either whole or filtered by the current query. onCreateView
 * inflates the binding and calls init, which creates loadList. Any call that touches binding or
 * loadList must come after that point. refreshIfReady is the exception: before init it only sets a
 * flag, and init acts on that flag. Query filtering runs on a background thread, and its results
 * are dropped if the query has changed before they return.
 */
package app.goods.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.goods.list.BaseResourceItem
import callback.ResultCallback
import com.elrirel.utils.ThreadUtils
import search.SearchEntry
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import layout.common.recycleview.MyLoadItemList
import ui.binding.TemplateListBinding
import ui.holder.ItemViewHolder

class ListFragment<UIType : BaseResourceItem<*>> : Fragment, QueryCallback {
    lateinit var binding: TemplateListBinding
    lateinit var loadList: MyLoadItemList<SearchEntry<UIType>>
    var viewCreated = false
    /**
     * Set when refreshIfReady runs before init; init then calls onEmptyData once loadList exists.
     */
    var refreshPending = false
    var initialized = false
    private var dataHandler: AbstractRecordLoader<UIType>? = null
    var loadCallback: MyLoadItemList.DataRequester<SearchEntry<UIType>>? = null

    /**
     * Holds every entry loaded so far, across all pages. Iterating a CopyOnWriteArrayList works on
     * a snapshot, so the background loop in queryList can read it while a load clears or appends.
     */
    val items = CopyOnWriteArrayList<SearchEntry<UIType>>()

    /**
     * Holds one of the MODE_ constants; it is written by the sort bar handlers and by
     * setSortBarVisible.
     */
    var sortMode : Int = MODE_DEFAULT


    /**
     * An empty query means no filtering; queryList compares against this field to discard stale
     * results.
     */
    var query: String = ""

    constructor(dataListHandler: AbstractRecordLoader<UIType>, name: String) : this(name) {
        this.dataHandler = dataListHandler
        loadCallback = object : MyLoadItemList.DataRequester<SearchEntry<UIType>> {
            override fun requestData(
                forcerefresh: Boolean,
                from: Int,
                requestCount: Int,
                onLoad: ResultCallback<List<SearchEntry<UIType>>>?,
                onError: ResultCallback<Exception>?
            ) {
                // Any request after the first page starts at the number of entries already cached,
                // not at from. For example, from=20 with 35 cached entries requests from 35, while
                // from=0 always requests from 0.
                val start = if (from > 0) items.size else 0
                val loader = dataListHandler.getLoader()
                loader!!.requestData(forcerefresh, start, requestCount, object : ResultCallback<List<UIType>> {
                    override fun onResult(list: List<UIType>) {
                        val finalList = ArrayList<SearchEntry<UIType>>(list.size)
                        // Resource ids of the new page, used below so that only entries missing
                        // from the new page are detached.
                        val finalIds = HashSet<Any>(list.size)
                        for (uiItem in list) {
                            finalIds.add(uiItem.resourceId)
                            finalList.add(wrapItem(uiItem))
                        }
                        // a fresh load replaces the cached entries, detaching those no longer present
                        if (from == 0) {
                            for (entry in items) {
                                if (!finalIds.contains(entry.item.resourceId)) {
                                    entry.item.onDetached()
                                }
                            }
                            // Entries whose ids reappear are not detached, but their old objects
                            // are still dropped here in favour of the newly wrapped ones.
                            items.clear()
                        }
                        // Later pages are appended, so items keeps growing until the next load
                        // from zero.
                        items.addAll(finalList)

                        // With an active query the widget gets only this page's matches. items
                        // still keeps the whole page, so a later query change can find it.
                        if (!TextUtils.isEmpty(query)) {
                            queryList(finalList, object : ResultCallback<List<SearchEntry<UIType>>> {
                                override fun onResult(list: List<SearchEntry<UIType>>) {
                                    onLoad?.onResult(list)
                                }

                            })
                        } else {
                            onLoad?.onResult(finalList)
                        }
                    }

                }, object : ResultCallback<Exception> {
                    override fun onResult(e: Exception) {
                        onError?.onResult(e)
                    }
                })
            }

        }

        // A WeakReference lets the handler reach this fragment without keeping it alive; init
        // registers again once the view exists.
        dataListHandler.setFragmentRef(WeakReference(this))
    }

    fun queryList(
        datas: List<SearchEntry<UIType>>,
        onFinish: ResultCallback<List<SearchEntry<UIType>>>
    ) {
        // Captured before the thread switch. The check on the UI thread drops results for an
        // outdated query: if "ab" finishes after the query became "abc", its list is never
        // delivered.
        val currentQuery = query
        ThreadUtils.runInBackground({
            val list = ArrayList<SearchEntry<UIType>>()
            for (entry in datas) {
                if (entry.matches(currentQuery)) {
                    list.add(entry)
                }
            }
            ThreadUtils.runOnUiThread({
                if (currentQuery == query) {
                    onFinish.onResult(list)
                }
            })
        })
    }

    /**
     * Needs init to have run, because binding and loadList are lateinit and reading them earlier
     * throws. onEmptyData makes the widget reload.
     */
    fun selectSortFirst() {
        sortMode = MODE_SORT_FIRST
        binding.textView264.isSelected = true
        binding.textView265.isSelected = false
        loadList.onEmptyData()
    }

    fun selectSortSecond() {
        sortMode = MODE_SORT_SECOND
        binding.textView264.isSelected = false
        binding.textView265.isSelected = true
        loadList.onEmptyData()
    }

    /**
     * Detaches every cached entry but keeps all of them in items.
     */
    fun recycleItems() {
        items.forEach {
            it.item.onDetached()
        }
    }

    /**
     * Reloads now if loadList exists; otherwise defers the reload to init.
     */
    fun refreshIfReady() {
        if (initialized) {
            loadList.onEmptyData()
        } else {
            refreshPending = true
        }
    }

    /**
     * The !! throws NullPointerException when the fragment was built with the name-only
     * constructor.
     */
    fun wrapItem(item: UIType) = dataHandler!!.toRecordItem(item)

    /**
     * Ignored until the view is created and when the query is unchanged. The filter runs over all
     * cached entries, and the matches go to sortItems ordered by the items' hash codes.
     */
    override fun onQuery(curquer: String) {
        if (!viewCreated) {
            return
        }
        if (query == curquer) {
            return
        }
        query = curquer
        queryList(items, object : ResultCallback<List<SearchEntry<UIType>>> {
            override fun onResult(list: List<SearchEntry<UIType>>) {
                loadList?.sortItems(
                    list
                ) { i, j ->
                    i.item.hashCode().compareTo(j.item.hashCode())
                }
            }
        })
    }

    /**
     * Showing the bar selects the second option and sets sortMode to match, without calling
     * onEmptyData.
     */
    fun setSortBarVisible(visible: Boolean) {
        if (visible) {
            binding.textView264.visibility = View.VISIBLE
            binding.textView265.visibility = View.VISIBLE
            binding.textView265.isSelected = true
            sortMode = MODE_SORT_SECOND
            binding.textView264.setOnClickListener { selectSortFirst() }
            binding.textView265.setOnClickListener { selectSortSecond() }
        } else {
            binding.textView264.visibility = View.GONE
            binding.textView265.visibility = View.GONE
        }
    }

    /**
     * Leaves dataHandler and loadCallback null, so init and wrapItem would fail on their !! calls.
     */
    constructor(name: String) : super() {

    }

    /**
     * Layout id and page size come from the handler. Its isLoaded result decides whether the sort
     * bar appears.
     */
    fun init() {
        initialized = true
        loadList =
            MyLoadItemList(context, binding.itemList, dataHandler!!.getLayoutId(), dataHandler!!.getPageSize(), false, object : MyLoadItemList.LoaderItemHandler<SearchEntry<UIType>>(loadCallback) {
                override fun bindItem(holder: ItemViewHolder, accountRecord: SearchEntry<UIType>, position: Int) {
                    dataHandler!!.bindHolder(this@ListFragment, holder, accountRecord.item, position)
                }
            })

        if (dataHandler?.isLoaded() == true) {
            setSortBarVisible(true)
        } else {
            setSortBarVisible(false)
        }

        if (refreshPending) {
            loadList.onEmptyData()
        }
        dataHandler?.setFragmentRef(WeakReference<ListFragment<UIType>>(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * init runs before viewCreated becomes true, so onQuery calls made during init are ignored.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = TemplateListBinding.inflate(inflater, container, false)
        init()
        viewCreated = true
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Detaches every cached entry, as recycleItems does; the entries remain in items.
     */
    override fun onStop() {
        super.onStop()
        items.forEach {
            it.item.onDetached()
        }
    }

    companion object {
        const val MODE_DEFAULT = 0

        const val MODE_SORT_FIRST = 1

        const val MODE_SORT_SECOND = 2
    }
}
