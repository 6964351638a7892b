/*
 * Shows a searchable, tabbed list of resources (stickers, fonts, green screens and audio effects)
 * inside a fragment, and hands all loading and item binding to a pluggable DataListHandler.
 * onCreateView inflates the binding, builds two paged lists (one for audio, one for every other
 * type), wires the search box and tabs, then attaches the banner. Every page a list loads is
 * converted to SearchEntry records and kept unfiltered in items, while only the entries that match
 * the current query reach the list. query and resType are shared state: background filtering and
 * load callbacks compare their captured values with the current ones and discard results that are
 * stale.
 */
package app.goods.ui

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import app.goods.list.BaseResourceItem
import receive.VipRepository
import com.elrirel.ActivityResultListener
import viewutil.ViewSelectionUtils
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.utils.AppLog
import com.elrirel.utils.ThreadUtils
import restype.ResTypes
import search.SearchEntry
import helper.ActivityHelper
import layout.common.recycleview.MyLoadItemList
import ui.binding.SingleCataResListBinding
import ui.holder.ItemViewHolder
import lifecycle.BannerAdHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The handler must be supplied through the secondary constructor before onCreateView runs, because
 * initLists dereferences dataListHandler with !! and would throw if it were null.
 */
class SearchListFragment<UIType: BaseResourceItem<*>>(private val fragmentContainerId:Int):Fragment(),ActivityResultListener{
    /**
     * Strategy supplied by the host: it gives the layout and span count for each resource type,
     * loads pages, converts UI items into search records and binds view holders.
     */
    abstract class DataListHandler<UIType: BaseResourceItem<*>>{
        open fun layoutIdFor(resType:String): Int{
            return R.layout.ae_template_item
        }
        open fun spanCountFor(resType:String):Int{
            return 1
        }
        /**
         * Wraps a loaded item into the SearchEntry that the lists store and that filterDatas
         * matches against the query.
         */
        abstract fun toRecord(item: UIType):SearchEntry<UIType>
        abstract fun getTitleFor(resType:String):String
        open fun onFragmentAttached(frag:SearchListFragment<UIType>){
        }
        /**
         * from is the offset of the first item to fetch and requestCount is the page size; exactly
         * one of onSucceed or onFail is expected to be invoked for each call.
         */
        abstract fun loadPage(resType:String,forcerefresh: Boolean,
                              from:Int,requestCount:Int,
                              onSucceed:ResultCallback<List<UIType>>, onFail: ResultCallback<TYJsonStatusRes>)
        abstract fun bindHolder(holder: ItemViewHolder, item: UIType)
    }
    lateinit var binding: SingleCataResListBinding
    private var viewCreated =false
    lateinit var loadItemList:MyLoadItemList<SearchEntry<UIType>>
    lateinit var loadItemListForAudio:MyLoadItemList<SearchEntry<UIType>>
    private var selectedTab : ViewGroup?=null
    lateinit var myAdView : BannerAdHelper
    lateinit var bannerContainer: FrameLayout
    private var searchTextView: TextView? = null
    private var resumeRefresh =false
    private var query=""
    var resType: String = ResTypes.all()
        private set
    var dataListHandler: DataListHandler<UIType>?=null
        private set
    constructor(dataListHandler: DataListHandler<UIType>, fragmentContainerId: Int):
            this(fragmentContainerId){
        this.dataListHandler=dataListHandler
    }
    /**
     * Normalises the text first, so "  Cat " and "cat" count as the same query and the second one
     * returns early without refiltering.
     */
    private fun filterByQuery(newquery:String){
        val query = newquery.trim().lowercase()
        if(this.query==query){
            return
        }
        this.query=query
        // The whole unfiltered items list is refiltered, not just the rows currently shown, so
        // clearing the query brings back every loaded entry.
        filterDatas(items){
            applyFilteredList(it)
        }
    }
    private fun applyFilteredList(list: List<SearchEntry<UIType>>) {
        // Audio entries live in their own list, so the filtered result goes to whichever list
        // matches the current type.
        if(resType!= ResTypes.audio()){
            loadItemList.sortItems(list, Comparator { b, b1 ->
                compareItemsForText(b, b1)
            })

        }else{
            loadItemListForAudio.sortItems(list){
                    b,b1->compareItemsForAudio(b,b1)
            }
        }
    }

    private fun compareItemsForText(
        b: SearchEntry<UIType>,
        b1: SearchEntry<UIType>
    ): Int {
        return b.item.hashCode().compareTo(b1.item.hashCode())
    }

    private fun compareItemsForAudio(
        b: SearchEntry<UIType>,
        b1: SearchEntry<UIType>
    ): Int {
        return b.item.hashCode().compareTo(b1.item.hashCode())
    }

    /**
     * An empty query is answered synchronously with the input unchanged; any other query is
     * matched on a background thread, and the result is delivered on the main thread.
     */
    fun filterDatas(datas: List<SearchEntry<UIType>>, onFinish: ResultCallback<List<SearchEntry<UIType>>>) {
        if(query.length<1){
            onFinish.onResult(datas)
            return
        }
        // Both values are captured here so the main-thread step can tell whether the user typed
        // again or switched tabs while the filter was running.
        val queryAtStart =query
        val startResType =resType
        ThreadUtils.runInBackground {
            // When items is passed in, iterating it here is done over a CopyOnWriteArrayList
            // snapshot, so main-thread adds or clears during the loop do not disturb it.
            val localDatas = datas
            val filtered=ArrayList<SearchEntry<UIType>>()
            for(data in localDatas){
                if(data.matches(queryAtStart)){
                    filtered.add(data)
                }
            }
            ThreadUtils.runOnMainThread {
                // drop the result if the query or the resource type changed meanwhile
                if(queryAtStart==query&&
                    startResType==resType){
                    onFinish.onResult(filtered)
                }
            }
        }
    }
    /**
     * Any type other than these five maps to an empty string.
     */
    private fun getTitleForType(restype : String):String{
        if(restype==ResTypes.shapeMask()){
            return getString(R.string.search_shape_mask)
        }else if(restype==ResTypes.sticker()){
            return getString(R.string.sticker)
        }else if(restype==ResTypes.font()){
            return getString(R.string.font)
        } else if(restype==ResTypes.audio()){
            return getString(R.string.search_audioeffect)
        } else if(restype==ResTypes.greenScreen()){
            return getString(R.string.search_greenscreen)
        }else{
            return ""
        }
    }
    /**
     * activity!! throws if the fragment is no longer attached; that exception and any other is
     * logged here rather than propagated.
     */
    private fun hideKeyboard(){
        try{
            val imm: InputMethodManager =
                activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.searchView2.windowToken, 0)
            if (searchTextView != null) {
                // The inner text field can hold focus separately from the SearchView, so the
                // keyboard is hidden for its window token and its focus is cleared as well.
                imm.hideSoftInputFromWindow(searchTextView!!.getWindowToken(), 0)
                searchTextView!!.clearFocus()
            }
            binding.searchView2.clearFocus()
        }catch (exp:Exception){
            AppLog.errorWithThrowable(singleCataName,exp)
        }
    }
    private fun setupBannerAd(){
        bannerContainer=binding.bannerContainer
        myAdView=BannerAdHelper()
        myAdView.attachAdView(activity,bannerContainer)
    }
    /**
     * Selecting the current tab again returns early, so the list is not cleared or reloaded.
     */
    private fun switchResType(resType: String){
        if(this.resType==resType){
            return
        }
        // Old entries get onDetached before the list is emptied, the same step the load callbacks
        // take when a first page replaces earlier data.
        for(item in items){
            item.item.onDetached()
        }
        items.clear()
        // resType must be updated before the lists are reset, because the load callbacks compare
        // against it to discard responses for the previous tab.
        this.resType=resType
        setTitleText(dataListHandler?.getTitleFor(resType)?:"")
        // Only one of the two lists is visible at a time; onEmptyData is then called on the list
        // that matches the new type.
        if(resType!=ResTypes.audio()){
            binding.audioItemList.visibility= View.GONE
            binding.itemList.visibility= View.VISIBLE
            loadItemList.clearItems()
            loadItemList.onEmptyData()
        }else{
            binding.audioItemList.visibility= View.VISIBLE
            binding.itemList.visibility= View.GONE
            loadItemList.clearItems()
            loadItemListForAudio.onEmptyData()
        }
    }
    private fun setupTabClicks(){
        binding.sticker.setOnClickListener {
            onStickerTab(it)
        }
        binding.font.setOnClickListener{
            onFontTab(it)
        }
        binding.greenscreen.setOnClickListener {
            onGreenScreenTab(it)
        }
        binding.audioeffect.setOnClickListener {
            onAudioTab(it)
        }
        // Selecting the sticker tab at startup runs switchResType, so the fragment leaves the
        // initial all() type and starts on stickers.
        binding.sticker.performClick()
    }
    /**
     * Each tab handler deselects the previously selected tab, records the new one, switches the
     * type and then marks the new tab selected; the four handlers differ only in the type they
     * switch to.
     */
    private fun onStickerTab(view: View){
        if(selectedTab!=null&&selectedTab!=view){
            ViewSelectionUtils.setSelected(selectedTab,false)
        }
        selectedTab=view as ViewGroup
        switchResType(ResTypes.sticker())
        ViewSelectionUtils.setSelected(selectedTab,true)
    }
    private fun onFontTab(view: View){
        if(selectedTab!=null&&selectedTab!=view){
            ViewSelectionUtils.setSelected(selectedTab,false)
        }
        selectedTab=view as ViewGroup
        switchResType(ResTypes.font())
        ViewSelectionUtils.setSelected(selectedTab,true)
    }
    private fun onGreenScreenTab(view: View){
        if(selectedTab!=null&&selectedTab!=view){
            ViewSelectionUtils.setSelected(selectedTab,false)
        }
        selectedTab=view as ViewGroup
        switchResType(ResTypes.greenScreen())
        ViewSelectionUtils.setSelected(selectedTab,true)
    }
    private fun onAudioTab(view: View){
        if(selectedTab!=null&&selectedTab!=view){
            ViewSelectionUtils.setSelected(selectedTab,false)
        }
        selectedTab=view as ViewGroup
        switchResType(ResTypes.audio())
        ViewSelectionUtils.setSelected(selectedTab,true)
    }
    private fun initLists(){
        // The main list is built with the layout and span count that the handler gives for all(),
        // and that list serves every non-audio tab.
        loadItemList=MyLoadItemList(
            context,
            binding.itemList
            , dataListHandler!!.layoutIdFor(ResTypes.all()), dataListHandler!!.spanCountFor(ResTypes.all()),
            true,object : MyLoadItemList.ItemHandler<SearchEntry<UIType>>{
                override fun loadData(
                    forcerefresh: Boolean,
                    from: Int,
                    requestCount: Int,
                    onTaskListener: VipRepository.ResponseCallback<MyHttpReturnValue<List<SearchEntry<UIType>>>>?
                ) {
                    // A request for the first page starts at 0; later pages start at the count of
                    // unfiltered items already held. For example, with 20 loaded and only 5
                    // matching the query, the next page is requested from 20.
                    val startFrom =if(from==0){
                        0
                    }else{
                        items.size
                    }
                    // The type is captured at request time so that a response arriving after a tab
                    // switch can be detected and dropped.
                    val startResType = resType
                    dataListHandler?.loadPage(resType,forcerefresh,startFrom,requestCount,{
                        if(startResType!=resType){
                            AppLog.error(singleCataName,"current selecte "+
                                    "res:$resType,callback on restype:$startResType")
                            return@loadPage
                        }
                        val value = MyHttpReturnValue<List<SearchEntry<UIType>>>()
                        val convertedList=ArrayList<SearchEntry<UIType>>()
                        value.value = convertedList
                        for(item in it){
                            val data = dataListHandler!!.toRecord(item)
                            convertedList.add(data)
                        }
                        // A first-page response replaces the stored items, while a later page is
                        // appended to them.
                        if(startFrom==0){
                            for(item in items){
                                item.item.onDetached()
                            }
                            items.clear()
                        }
                        // items keeps every loaded entry so that later query changes can refilter
                        // without reloading; only the filtered subset is passed to the list.
                        items.addAll(value.value)
                        val dataList=value.value
                        filterDatas(dataList){
                            value.value =  it
                            onTaskListener?.onSuccess(value)
                        }
                    },{
                        // Any failure reported by the handler is passed on as the generic Fail
                        // status, and the handler's own status object is not forwarded.
                        onTaskListener?.onError(com.elrirel.data.TYJsonStatusRes.fromeTYNetworkStatus(com.elrirel.network.HttpManage.eTYNetworkStatus.Fail))
                    })
                }

                override fun bindItem(
                    holder: ItemViewHolder?,
                    accountRecord: SearchEntry<UIType>,
                    position: Int
                ) {
                    dataListHandler?.bindHolder(holder!!,accountRecord.item)
                }
            })
        // The audio list is always built with the audio layout and span count, and it always
        // requests ResTypes.audio() whatever the resType was at request time.
        loadItemListForAudio=MyLoadItemList(
            context,
            binding.audioItemList
            , dataListHandler!!.layoutIdFor(ResTypes.audio()), dataListHandler!!.spanCountFor(ResTypes.audio()),
            false,object : MyLoadItemList.ItemHandler<SearchEntry<UIType>>{
                override fun loadData(forcerefresh:Boolean,
                                      from: Int,
                                      requestCount: Int,
                                      onTaskListener: VipRepository.ResponseCallback<MyHttpReturnValue<List<SearchEntry<UIType>>>>?
                ) {
                    val startFrom =if(from==0){
                        0
                    }else{
                        items.size
                    }
                    dataListHandler?.loadPage(ResTypes.audio(),forcerefresh,startFrom,requestCount,{
                            // Unlike the main list, this check only asks whether the audio tab is
                            // still selected now, rather than comparing with a value captured when
                            // the request was made.
                            if(resType!=ResTypes.audio()){
                                AppLog.error(singleCataName,"current selecte "+
                                        "res:$resType,not audio")
                            return@loadPage
                        }
                        val value = MyHttpReturnValue<List<SearchEntry<UIType>>>()
                        val convertedList=ArrayList<SearchEntry<UIType>>()
                        value.value = convertedList
                        for(item in it){
                            val data = dataListHandler!!.toRecord(item)
                            convertedList.add(data)
                        }
                        if(startFrom==0){
                            for(item in items){
                                item.item.onDetached()
                            }
                            items.clear()
                        }
                        items.addAll(value.value)
                        val dataList=value.value
                        filterDatas(dataList){
                            value.value =  it
                            onTaskListener?.onSuccess(value)
                        }
                    },{
                        onTaskListener?.onError(com.elrirel.data.TYJsonStatusRes.fromeTYNetworkStatus(com.elrirel.network.HttpManage.eTYNetworkStatus.Fail))
                    })
                }

                override fun bindItem(
                    holder: ItemViewHolder?,
                    accountRecord: SearchEntry<UIType>,
                    position: Int
                ) {
                    dataListHandler?.bindHolder(holder!!,accountRecord.item)
                }
            })
        // Sets an initial title from the type's string resource; the tab click below and
        // onCreateView then overwrite it with the handler's title.
        binding.textView140.text=getTitleForType(resType)
        initSearchView()
        setupTabClicks()
        binding.imageView52.setOnClickListener {
            onHelpClick(it)
        }
    }
    /**
     * Asks the list that matches the current type to handle its empty-data state; onResume calls
     * it after the fragment has been stopped.
     */
    fun refreshCurrentList(){
        if(resType!=ResTypes.audio()){
            loadItemList.onEmptyData()
        }else{
            loadItemListForAudio.onEmptyData()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = SingleCataResListBinding.inflate(inflater,container,false)
        // The order matters here: initLists needs binding, it selects the first tab (which calls
        // setTitleText on binding), and the handler is only told about the fragment once the lists
        // exist.
        initLists()
        setupBannerAd()
        dataListHandler?.onFragmentAttached(this)
        viewCreated=true
        setTitleText(dataListHandler?.getTitleFor(resType)?:"")
        return binding.root
    }
    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard()
    }
    override fun onResume() {
        super.onResume()
        // The flag is set in onStop, so a first resume does not reload, while returning from the
        // background reloads the visible list once.
        if(resumeRefresh){
            resumeRefresh=false
            refreshCurrentList()
        }
    }
    override fun onStop() {
        super.onStop()
        resumeRefresh=true
        // Each held entry is detached while the fragment is stopped, but items is not cleared.
        for(item in items){
            item.item.onDetached()
        }
    }
    fun setTitleText(text:String){
        binding.textView140.text=text
    }
    /**
     * A CopyOnWriteArrayList, so the background filter in filterDatas can iterate it while
     * main-thread load callbacks add to it or clear it.
     */
    val items = CopyOnWriteArrayList<SearchEntry<UIType>>()
    private fun initSearchView(){
        binding.imageView56.setOnClickListener{
            onSearchIconClick(it)
        }
        // Keeps the search field expanded instead of collapsed to an icon.
        binding.searchView2.setIconifiedByDefault(false)
        binding.searchView2.setOnCloseListener{
            onSearchClosed()
        }
        binding.searchView2.setOnSearchClickListener{
            onSearchOpened(it)
        }

        binding.searchView2.setSubmitButtonEnabled(true)
        binding.searchView2.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // The SearchView's current query is read rather than newText, and false is
                // returned so the SearchView still performs its default handling.
                val query = binding.searchView2.query
                filterByQuery(query?.toString()?:"")
                return false
            }

            // Submitting applies the filter and then hides the search panel and the keyboard.
            override fun onQueryTextSubmit(query: String): Boolean {
                val query = binding.searchView2.query
                filterByQuery(query?.toString()?:"")
                hideSearchPanel()
                return false
            }
        })
        // Looks up the framework's internal text field by resource name and falls back to the
        // library id, so that its text size and colours can be styled.
        val searchTextId = binding.searchView2.context.resources
            .getIdentifier("android:id/search_src_text", null, null)
        searchTextView = binding.searchView2.findViewById<TextView>(searchTextId)
        if(searchTextView==null){
            searchTextView = binding.searchView2.findViewById(R.id.search_src_text)
        }
        if(searchTextView!=null) {
            // Text is set to 12sp with app colours; if no field is found, only an error is logged.
            searchTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP,12f)
            searchTextView!!.setHintTextColor(resources.getColor(R.color.lightgray))
            searchTextView!!.setTextColor(resources.getColor(R.color.text))
        }else{
            AppLog.error(singleCataName,"failed to find search text view")
        }
        binding.searchIcon.setOnClickListener{
            onSearchCancelClick(it)
        }
    }
    private fun onHelpClick(view: View) {
        ActivityHelper.showHelp(activity)
    }

    private fun onSearchIconClick(view: View) {
       showSearchPanel()
    }

    /**
     * Returning true tells the SearchView the close was handled, so its default clear-and-iconify
     * step does not run; the query is reset here instead, which brings back the full list.
     */
    private fun onSearchClosed(): Boolean {
        hideSearchPanel()
        filterByQuery("")
        return true
    }

    /**
     * Filters by whatever text is already in the box when the search opens, then hides the panel.
     */
    private fun onSearchOpened(view: View) {
        val query = binding.searchView2.query
        filterByQuery(query?.toString()?:"")
        hideSearchPanel()
    }

    private fun onSearchCancelClick(view: View){
        hideSearchPanel()
    }

    private fun hideSearchPanel() {
        binding.searchContainer.visibility = View.GONE
        hideKeyboard()
    }

    /**
     * bringToFront keeps the search container drawn above its siblings in the shared parent while
     * it is shown.
     */
    private fun showSearchPanel() {
        binding.searchContainer.visibility = View.VISIBLE
        binding.searchContainer.bringToFront()
    }

}
