/*
 * Turns audio resources into list rows for one category and loads them page by page. loadPage
 * picks a loader from listcata, and the loader's success list goes through a companion helper.
 * That helper builds rows with createItems, may overwrite their starting status, attaches a bind
 * listener that forwards the row to initViewHandler, and passes the rows to onLoad. Loader errors
 * become exceptions for onError. listcata also decides which resource directory and starting
 * status createItems gives each row, and toRecordItem supplies the search keys for a row.
 */
package app.goods.list

import android.view.View
import androidx.fragment.app.FragmentActivity
import debug.DebugLogger
import restype.ResTypes
import search.SearchEntry
import app.goods.ui.AbstractRecordLoader
import app.goods.ui.BaseResourceFragment
import app.goods.ui.ListFragment
import app.login.CommonResFavLoader
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.MyTag
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.utils.FileUtils
import layout.ae.goods.data.AECommonResource
import ui.binding.StatusProgressBinding
import ui.holder.ItemViewHolder

class AudioListPresenter : AbstractRecordLoader<ResourceListItem> {

    /**
     * Receives the row from every companion bind listener. When it is null those listeners do
     * nothing, except that Local rows still hide their cover.
     */
    val initViewHandler:ResultCallback<ResourceListItem>?
    val loadCataId:String
    /**
     * Only activity, fragmentContainerId and listcata are required; onClick, isPublish and
     * initViewHandler default to null or false.
     */
    constructor(activity:FragmentActivity, fragmentContainerId:Int, listcata:String, loadCataId:String = "",
                onClick: ResultCallback<ResourceListItem>? = null,isPublish:Boolean = false,
                initViewHandler:ResultCallback<ResourceListItem>? = null){
        this.listcata = listcata
        this.loadCataId = loadCataId
        this.activity = activity
        this.fragmentContainerId = fragmentContainerId
        this.onClick = onClick
        this.isPublish = isPublish
        this.initViewHandler = initViewHandler
    }

    /**
     * Builds one row per resource, in input order. Rows for the "Local" category point into the
     * local resource directory and all others into the shared one, each joined with the resource
     * id.
     */
    private fun createItems(items: List<AECommonResource>): List<ResourceListItem> {
        val itemlist = ArrayList<ResourceListItem>(items.size)
        val dir = if(listcata!=AudioCategory.getLocalCata()) FileUtils.getResDir(ResTypes.getResType()) else FileUtils.getLocalResDir(ResTypes.getResType())
        for (res in items) {

            val resdir = FileUtils.joinDirPath(dir, res.resId)
            val uiitem = ResourceItemUi(activity,res,resdir)
            val item = ResourceListItem(activity, fragmentContainerId, uiitem ,listcata)
            // Unchecked cast: the generic argument is erased, so at run time only the ItemListener
            // type itself is checked.
            item.pressListener = this@AudioListPresenter as ItemListener<ItemUIBase<AECommonResource>>
            // callback belongs to the base class; when it is null, rows get no select callback.
            if(callback!=null)
                item.selectCallback = callback as ResultCallback<ItemUIBase<AECommonResource>>
           // Starting status per category: Bought gets markError, UnderView and Remiview get
           // markLoading, Reject gets markFinished, and Local, Import and Recent are reset. Any
           // other value, such as Sell, Fav, CataStr or UserPubRes, gets markReady. Some helpers
           // below set the status again afterward.
           if(listcata == AudioCategory.getBoughtCata()){
                uiitem.markError()
            }else if(listcata== AudioCategory.getLocalCata()){
               uiitem.reset()
           }else if(listcata== AudioCategory.getUnderViewCata()||listcata== AudioCategory.getReviewCata()){
               uiitem.markLoading()
           }else if(listcata== AudioCategory.getRejectCata()){
               uiitem.markFinished()
           }else if(listcata==AudioCategory.getImportCata()){
               uiitem.reset()
           }else if(listcata==AudioCategory.getRecentCata()){
               uiitem.reset()
           }else
                uiitem.markReady()

            // onClick may be null. Rows from loadItemsWithOp never get this click listener, since
            // they skip createItems.
            item.setClickListener(onClick)

            // Every helper that calls createItems sets another bind listener on each row
            // afterward.
            item.setBindListener {
                c: StatusProgressBinding -> hideCoverIfPublish(this@AudioListPresenter, c)
            }


            itemlist.add(item)
        }
        return itemlist
    }

    /**
     * Search keys in order: title, description, each tag, then the author's nickname. A null tags
     * list or userInfo adds nothing, while a null title or description is kept as a null key.
     */
    override fun toRecordItem(item: ResourceListItem): SearchEntry<ResourceListItem> {
        val keys = ArrayList<String?>()
        val res = item.item.item
        keys.add(res.title)
        keys.add(res.resDescription)
        res.tags?.forEach {
            t: MyTag -> keys.add(t.tag)
        }

        res.userInfo?.let { keys.add(it.nickName) }

        return  SearchEntry(keys, item)
    }


    /**
     * Binding is left to the row; the fragment and position are unused.
     */
    override fun bindHolder(fragList: ListFragment<ResourceListItem>, holder: ItemViewHolder, accountRecord: ResourceListItem, position: Int) {
        accountRecord.bindHolder(holder)
    }

    override fun getLayoutId(): Int {
        return R.layout.audio_res_item
    }

    /**
     * Dispatches on listcata. A category that matches no branch produces neither onLoad nor
     * onError.
     */
    override fun loadPage(
        forcerefresh: Boolean,
        from: Int,
        requestCount: Int,
        onLoad: ResultCallback<List<ResourceListItem>>?,
        onError: ResultCallback<Exception>?
    ) {
        // Branches are compared in order by string equality. The Remiview value from getReviewCata
        // has no branch, although createItems gives it a status.
        if (listcata == AudioCategory.getSellCata()) {
            DebugLogger.log()
            // loadItemsUpdate marks the rows ready, as createItems already did for Sell. The
            // success list must not be null: !! throws on null here and in every branch but Local.
            layout.ae.goods.AECommonResourceLoder.loadMyList(
                forcerefresh,
                ResTypes.getResType(),
                from,
                requestCount,
                { list: List<AECommonResource>? ->
                    loadItemsUpdate(this, onLoad, list!!)
                },
                { res: TYJsonStatusRes -> onLoadErrorUpdate(onError, res) })
        } else if (listcata == AudioCategory.getUnderViewCata()) {
            DebugLogger.log()
            // loadItemsGoods marks the rows loading again before delivering them.
            layout.ae.goods.AECommonResourceLoder.loadUnderViewList(
                forcerefresh,
                ResTypes.getResType(),
                from,
                requestCount,
                {
                        list: List<AECommonResource>? ->
                    loadItemsGoods(this, onLoad, list!!)
                },
                { res: TYJsonStatusRes ->
                    onLoadErrorGoods(onError, res)
                })
        } else if (listcata == AudioCategory.getRejectCata()) {
            DebugLogger.log()
            // loadAndBindItems marks every row finished, as createItems already did for Reject.
            layout.ae.goods.AECommonResourceLoder.loadRejectList(
                forcerefresh, ResTypes.getResType(), from, requestCount,
                { list: List<AECommonResource>? ->

                loadAndBindItems(this, onLoad, list!!) }, { res: TYJsonStatusRes -> onLoadError(onError, res) }
            )
        } else if (listcata == AudioCategory.getFavCata()) {
            DebugLogger.log()
            // Favourites come from CommonResFavLoader instead of the resource loader, and the rows
            // keep markReady.
            CommonResFavLoader.loadCommonResFavList(
                forcerefresh,
                ResTypes.getResType(),
                from,
                requestCount,
                { list: List<AECommonResource>? -> loadAndBindItemsSimple(this, onLoad, list!!) },
                { res: TYJsonStatusRes -> onLoadErrorSimple(onError, res) })
        } else if(listcata == AudioCategory.getLocalCata()){
            DebugLogger.log()
            // No error callback is passed, so onError is never called for this category. The
            // loader delivers already-built fragments, which loadItemsWithOp wraps without
            // createItems.
            LocalResourceLoader.loadLocalList(forcerefresh, ResTypes.getResType(), from, requestCount) {
                    list: List<BaseResourceFragment<AECommonResource>> -> loadItemsWithOp(this, onLoad, list) }

        }else if(listcata == AudioCategory.getCataStr()){
            DebugLogger.log()
            // CataStr and UserPubRes both request by loadCataId, and their helpers behave alike.
            layout.ae.goods.AECommonResourceLoder.loadListWithResType(forcerefresh, ResTypes.getResType(), loadCataId, from, requestCount, {
                    list: List<AECommonResource>? -> loadItemsBound(this, onLoad, list!!)
            }, {
                    res: TYJsonStatusRes -> onLoadErrorBound(onError, res)
            })
        }else if(listcata == AudioCategory.getUserPubResCata()){
            DebugLogger.log()
            layout.ae.goods.AECommonResourceLoder.loadListWithResType(forcerefresh, ResTypes.getResType(), loadCataId, from, requestCount, {
                    list: List<AECommonResource>? -> loadItemsCallback(this, onLoad, list!!)
            }, {
                    res: TYJsonStatusRes -> onLoadErrorCallback(onError, res)
            })
        }else if(listcata == AudioCategory.getBoughtCata()){
            DebugLogger.log()
            // loadItemsNotifyFirst hands the rows to onLoad before it sets their bind listeners.
            layout.ae.goods.AECommonResourceLoder.loadBoughtList(forcerefresh, ResTypes.getResType(), from, requestCount, {
                    list: List<AECommonResource>? -> loadItemsNotifyFirst(this, onLoad, list!!)
            }, {
                    res: TYJsonStatusRes -> onLoadErrorNotifyFirst(onError, res)
            })
        }else if (listcata == AudioCategory.getImportCata()) {
            DebugLogger.log()
            // Import and Recent reuse the same helpers as Fav.
            layout.ae.goods.AECommonResourceLoder.loadImportList(forcerefresh, ResTypes.getResType(), from, requestCount, {
                    list: List<AECommonResource>? -> loadAndBindItemsSimple(this, onLoad, list!!)
            }, {
                    res: TYJsonStatusRes -> onLoadErrorSimple(onError, res)
            })
        }else if (listcata == AudioCategory.getRecentCata()) {
                DebugLogger.log()
                layout.ae.goods.AECommonResourceLoder.loadRecentList(forcerefresh, ResTypes.getResType(), from, requestCount, {
                        list: List<AECommonResource>? -> loadAndBindItemsSimple(this, onLoad, list!!)
                }, {
                        res: TYJsonStatusRes -> onLoadErrorSimple(onError, res)
                })
        }
    }




    /**
     * The helpers take the presenter as an argument. Each error helper turns TYJsonStatusRes into
     * an exception with toException and drops it when onError is null.
     */
    companion object{
        private fun loadAndBindItems(presenter: AudioListPresenter, loaded: ResultCallback<List<ResourceListItem>>?, items: List<AECommonResource>) {
            val itemlist = presenter.createItems(items)
            itemlist.forEach {
                item ->
                item.item.markFinished()
                // The listener captures its own row, so the handler receives the row that was
                // bound, not the last one in the list.
                item.setBindListener { c: StatusProgressBinding -> onItemClickAction(presenter, item, c) }
            }

            loaded?.onResult(itemlist)
        }

        /**
         * Every onItemClick helper except onItemClickHideCover does only this, and the binding
         * argument goes unused.
         */
        private fun onItemClickAction(presenter: AudioListPresenter, item: ResourceListItem, c: StatusProgressBinding) {
            presenter.initViewHandler?.onResult(item)
        }

        private fun onLoadError(onError: ResultCallback<Exception>?, res: TYJsonStatusRes) {
            if(onError!=null)
                onError.onResult(res.toException())
        }

        private fun loadAndBindItemsSimple(
            presenter: AudioListPresenter,
            loaded: ResultCallback<List<ResourceListItem>>?,
            items: List<AECommonResource>
        ) {
            val itemlist = presenter.createItems(items)
            itemlist.forEach { item ->
                item.setBindListener { c: StatusProgressBinding -> onItemClickSimple(presenter, item, c) }
            }

            loaded?.onResult(itemlist)
        }

        private fun onItemClickSimple(presenter: AudioListPresenter, item: ResourceListItem, c: StatusProgressBinding) {
            presenter.initViewHandler?.onResult(item)
        }

        private fun onLoadErrorSimple(onError: ResultCallback<Exception>?, res: TYJsonStatusRes) {
            if(onError!=null)
                onError.onResult(res.toException())
        }

        /**
         * Rows get category Local whatever listcata is, and no click or select callback; only the
         * press listener and a bind listener are set.
         */
        private fun loadItemsWithOp(presenter: AudioListPresenter, loaded: ResultCallback<List<ResourceListItem>>?, items: List<BaseResourceFragment<AECommonResource>>) {
            val itemlist = ArrayList<ResourceListItem>(items.size)
            for (res in items) {


                val item = ResourceListItem(presenter.activity, presenter.fragmentContainerId, res, AudioCategory.getLocalCata())
                item.pressListener = presenter as ItemListener<ItemUIBase<AECommonResource>>
                item.setBindListener {
                        c: StatusProgressBinding -> onItemClickHideCover(presenter, item, c)
                }


                itemlist.add(item)
            }

            loaded?.onResult(itemlist)
        }

        private fun onItemClickHideCover(presenter: AudioListPresenter, item: ResourceListItem, c: StatusProgressBinding) {
            // Hides the cover on every bind, regardless of isPublish, before notifying the
            // handler.
            c.imageView62.visibility = View.GONE
            presenter.initViewHandler?.onResult(item)
        }

        private fun loadItemsBound(presenter: AudioListPresenter, loaded: ResultCallback<List<ResourceListItem>>?, items: List<AECommonResource>) {
            val itemlist = presenter.createItems(items)
            itemlist.forEach {
                item -> item.setBindListener { c: StatusProgressBinding -> onItemClickBound(presenter, item, c) }
            }

            loaded?.onResult(itemlist)
        }

        private fun onItemClickBound(presenter: AudioListPresenter, item: ResourceListItem, c: StatusProgressBinding) {
            presenter.initViewHandler?.onResult(item)
        }

        private fun onLoadErrorBound(onError: ResultCallback<Exception>?, res: TYJsonStatusRes) {
            if(onError!=null)
                onError.onResult(res.toException())
        }

        private fun loadItemsCallback(presenter: AudioListPresenter, loaded: ResultCallback<List<ResourceListItem>>?, items: List<AECommonResource>) {
            val itemlist = presenter.createItems(items)
            itemlist.forEach { item -> item.setBindListener { c: StatusProgressBinding -> onItemClickCallback(presenter, item, c) } }
            loaded?.onResult(itemlist)
        }

        private fun onItemClickCallback(presenter: AudioListPresenter, item: ResourceListItem, c: StatusProgressBinding) {
            presenter.initViewHandler?.onResult(item)
        }

        private fun onLoadErrorCallback(onError: ResultCallback<Exception>?, res: TYJsonStatusRes) {
            if(onError!=null)
                onError.onResult(res.toException())
        }

        /**
         * Order differs from the other helpers: onLoad sees the rows before these bind listeners
         * are set, so a bind run synchronously inside onLoad finds only the hideCoverIfPublish
         * listener from createItems.
         */
        private fun loadItemsNotifyFirst(presenter: AudioListPresenter, loaded: ResultCallback<List<ResourceListItem>>?, items: List<AECommonResource>) {
            val itemlist = presenter.createItems(items)
            if (loaded != null)
                loaded.onResult(itemlist)

            itemlist.forEach {
                item -> item.setBindListener{
                c: StatusProgressBinding -> onItemClickNotifyFirst(presenter, item, c)
            }
            }


        }

        private fun onItemClickNotifyFirst(presenter: AudioListPresenter, item: ResourceListItem, c: StatusProgressBinding) {
            presenter.initViewHandler?.onResult(item)
        }

        /**
         * Sets markReady on every row, the same status createItems gives Sell.
         */
        private fun loadItemsUpdate(presenter: AudioListPresenter, loaded: ResultCallback<List<ResourceListItem>>?, items: List<AECommonResource>) {
            val itemlist = presenter.createItems(items)
            itemlist.forEach { item -> run {
                item.item.markReady()
                item.setBindListener { c: StatusProgressBinding -> onItemClickUpdate(presenter, item, c) }
            } }
            loaded?.onResult(itemlist)
        }

        private fun onItemClickUpdate(presenter: AudioListPresenter, item: ResourceListItem, c: StatusProgressBinding) {
            presenter.initViewHandler?.onResult(item)
        }

        private fun onLoadErrorNotifyFirst(onError: ResultCallback<Exception>?, res: TYJsonStatusRes) {
            if(onError!=null)
                onError.onResult(res.toException())
        }

        private fun onLoadErrorUpdate(onError: ResultCallback<Exception>?, res: TYJsonStatusRes) {
            if(onError!=null)
                onError.onResult(res.toException())
        }

        /**
         * Sets markLoading on every row, the same status createItems gives UnderView.
         */
        private fun loadItemsGoods(presenter: AudioListPresenter, loaded: ResultCallback<List<ResourceListItem>>?, items: List<AECommonResource>) {
            val itemlist = presenter.createItems(items)
            itemlist.forEach {
                item -> run {
                    item.item.markLoading()
                    item.setBindListener{
                        c: StatusProgressBinding -> onItemClickGoods(presenter, item, c)
                }
            } }
            if (loaded != null)
                loaded.onResult(itemlist)
        }

        private fun onItemClickGoods(presenter: AudioListPresenter, item: ResourceListItem, c: StatusProgressBinding) {
            presenter.initViewHandler?.onResult(item)
        }

        private fun onLoadErrorGoods(onError: ResultCallback<Exception>?, res: TYJsonStatusRes) {
            if(onError!=null)
                onError.onResult(res.toException())
        }


        /**
         * Bind listener set by createItems; it hides the cover image only on publish lists.
         */
        private fun hideCoverIfPublish(presenter: AudioListPresenter, holder: StatusProgressBinding) {
            if (presenter.isPublish)
                holder.imageView62.setVisibility(View.GONE)
        }


    }






    override fun getPageSize(): Int {
        return 0
    }

    /**
     * activity and fragmentContainerId go into every row built here.
     */
    private val activity: FragmentActivity
    private val fragmentContainerId: Int
    /**
     * Compared by equality with AudioCategory values to choose the loader, the directory and the
     * starting status.
     */
    private val listcata: String

    /**
     * Attached to rows only by createItems.
     */
    private val onClick: ResultCallback<ResourceListItem>?
    private val isPublish:Boolean
}
