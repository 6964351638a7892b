/*
 * Shows resource tabs grouped by resource type, with a pager of child fragments, a search box and
 * a banner. onCreateView inflates the binding and then runs init, which creates the pager adapter
 * before switchResType builds the first tab set, because switchResType reuses that adapter. Each
 * type gets a TabConfig from the factory once, and that config's TabItems drive both the TabLayout
 * and the adapter. Weak references to the created page fragments let tab selection and search
 * reach them, and typed queries are trimmed, lowercased and handed to the current page if it is a
 * QueryCallback.
 */
package app.goods.ui

import callback.FragmentFactory
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.elrirel.R
import com.elrirel.utils.AppLog
import com.elrirel.ActivityResultListener
import restype.ResTypes
import navigation.ActivityHelper
import ui.binding.MyTemplatesBinding
import lifecycle.BannerAdHelper
import java.lang.ref.WeakReference

class SearchTabFragment(val fragmentContainerId: Int,
                                      val preselectedCatagory: String,
                                      private val dataCreatorFactory: TabFactory,
                                      private val predefinedResType: String ):
        Fragment(), ActivityResultListener

{
    // The filter button currently marked as selected, so it can be unmarked when another button is
    // clicked.
    private var selectedCategoryView: ViewGroup? = null

    private lateinit var pageAdapter: TabPagerAdapter


    lateinit var bannerContainer : FrameLayout


    // Backing list for both the tab strip and TabPagerAdapter.getCount, rebuilt on each type
    // switch.
    private val tabItems: ArrayList<TabItem> = ArrayList()
    lateinit var binding: MyTemplatesBinding
    lateinit var myAdView: BannerAdHelper
    var selectedPosition: Int = 0

    // Binds a tab name, its TabLayout tab and the factory for its page; constructing one writes
    // the name onto the tab.
    class TabItem(name: String, tab: TabLayout.Tab, fragmentCreator: FragmentFactory<Fragment>) {
        val tabName: String = name
        val tabView: TabLayout.Tab = tab
        val fragmentFactory : FragmentFactory<Fragment> = fragmentCreator
        init {
            tab.text = name
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as TabItem

            if (tabName != other.tabName) return false
            if (tabView != other.tabView) return false
            if ( fragmentFactory != other.fragmentFactory) return false

            return true
        }

        override fun hashCode(): Int {
            var result = tabName.hashCode()
            result = 31 * result + tabView.hashCode()
            result = 31 * result + fragmentFactory.hashCode()
            return result
        }

        override fun toString(): String {
            return "TabItem(name=$tabName, tab=$tabView, fragmentCreator=$fragmentFactory)"
        }
    }

    private var searchTextView: TextView? = null
    private var currentResType = ""
    private val resDataCache = HashMap<String,app.goods.ui.TabConfig>()
    // Weak references to page fragments indexed by pager position. switchResType resizes the array
    // to the tab count, and an entry stays null until that page's fragment is created, or becomes
    // null after it has been collected.
    var fragmentRefs = arrayOfNulls<WeakReference<Fragment>>(6)
        private set
    val currentFragment: Fragment?
        get() {
            val cur = binding.viewPager.currentItem
            return if (cur >= 0 && cur < fragmentRefs.size) fragmentRefs[cur]?.get() else null
        }

    private fun init() {
        // Must run first because switchResType reassigns the pageAdapter that setupTabs creates.
        setupTabs()

        switchResType(predefinedResType)
        // Selects the preselected category by name after the first global layout, then
        // unregisters, so later layouts do not select it again.
        binding.tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                selectTab(preselectedCatagory)
                binding.tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        setupBannerAd()
        binding.backButton.setOnClickListener(this::onKeyboardButtonClick)

        // Clicking the predefined type's button calls switchResType again with the same type,
        // which returns early, so the click only records and marks the button as selected.
        setupFilterButtons()

        setupSearchView()

    }

    private val tabSelectedListener : TabLayout.OnTabSelectedListener = object :
        TabLayout.OnTabSelectedListener {
        // Selecting a tab closes the search panel and clears the query, then keeps the pager in
        // step with the tab and refreshes the page if its fragment already exists.
        override fun onTabSelected(tab: TabLayout.Tab) {
            val position = tab.position
            hideSearchPanel()
            currentQuery = ""
            if (position >= 0 && position < tabItems.size) {
                if (binding.viewPager.currentItem != position) {
                    binding.viewPager.currentItem = position
                }
                selectedPosition = position
                // 加载数据
                getFragment(position)?.apply {
                    if (this is ListFragment<*>) {
                        this.refreshIfReady()
                    }

                    if(currentQuery.isNotEmpty() && this is QueryCallback){
                        this.onQuery(currentQuery)
                    }
                }

            }
        }

        // A list page that loses selection has recycleItems called on it.
        override fun onTabUnselected(tab: TabLayout.Tab) {
            getFragment(tab.position)?.apply {
                if(this is ListFragment<*>){
                    this.recycleItems()
                }
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
            return
        }
    }

    // Normalizes before comparing: "  Cat " becomes "cat", so a following "cat" is ignored. An
    // unchanged query sends nothing; otherwise the current page receives it only if it implements
    // QueryCallback.
    private fun setSearchQuery(newquery : String){
        val pendingQuery = newquery.trim().lowercase()
        if(currentQuery == pendingQuery){
            return
        }
        currentQuery = pendingQuery
        val cur = currentFragment
        if(cur != null && cur is app.goods.ui.QueryCallback){
            cur.onQuery(currentQuery)
        }else{
            AppLog.error("test","current fragment is null or no searchable")
        }

    }

    // Returns null when the page was never created or its fragment has been collected.
    private fun getFragment(pos : Int): Fragment? {
        return fragmentRefs[pos]?.get()
    }


    // activity!! throws when the fragment is detached, which can happen during onDestroy; the
    // catch logs that and any other failure instead of propagating it.
    fun hideKeyboard(){
        try {
            val service = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            service.hideSoftInputFromWindow(binding.searchView.windowToken, 0)
            searchTextView?.apply {
                service.hideSoftInputFromWindow(searchTextView?.windowToken, 0)
                this.clearFocus()
            }
            binding.searchView.clearFocus()
        }catch (e : Exception) {
            AppLog.errorWithThrowable(LogTag.TAG,e)
        }
    }
    private fun hideSearchPanel(){
        binding.searchContainer.visibility = View.GONE
        hideKeyboard()
    }
    private fun setupBannerAd() {
       bannerContainer = binding.bannerContainer
        myAdView = BannerAdHelper()
        myAdView.attachAdView(activity, bannerContainer)
    }

    var currentQuery = ""

    // Each resource type asks the factory once; later switches to that type reuse the cached
    // TabConfig object.
    private fun getResConfig(restype : String): app.goods.ui.TabConfig {
        var config = resDataCache[restype]

        if(config == null){
            config = dataCreatorFactory.createTab(restype,this)
            resDataCache[restype] = config
        }
        return config
    }

    // Switching to the current type does nothing. Otherwise the tabs and fragment references are
    // rebuilt from scratch and the tabs are added unselected. Reassigning the adapter makes the
    // pager tear down and recreate its pages, and selecting the first tab then fires
    // onTabSelected; with no tabs, selectTab receives null.
    private fun switchResType(restype: String) {
        if (currentResType == restype) {
            return
        }
        currentResType = restype
        // Reset so that getItem applies the refresh and the query to the first page of the new
        // type.
        selectedPosition = 0
        val chenggedTabConfig = getResConfig(restype)

        binding.statusText.setText(chenggedTabConfig.getTabTitle())
        tabItems.clear()
        binding.tabLayout.removeAllTabs()
        tabItems.addAll(chenggedTabConfig.createTabs(binding.tabLayout))
        fragmentRefs = arrayOfNulls(tabItems.size)
        for(t in tabItems){
            binding.tabLayout.addTab(t.tabView, false)
        }
        binding.viewPager.adapter = pageAdapter
        binding.tabLayout.selectTab(tabItems.firstOrNull()?.tabView)

    }
    private fun setupFilterButtons() {
        binding.sticker.setOnClickListener(this::onFirstResTypeClick)
        binding.font.setOnClickListener(this::onSecondResTypeClick)
        binding.greenScreen.setOnClickListener(this::onThirdResTypeClick)
        binding.audioEffect.setOnClickListener(this::onFourthResTypeClick)
        if(predefinedResType == ResTypes.stickerType()){
            binding.sticker.callOnClick()
        }else if(predefinedResType == ResTypes.fontType()){
            binding.font.callOnClick()
        }else if(predefinedResType == ResTypes.greenScreenType()){
            binding.greenScreen.callOnClick()
        }else if(predefinedResType == ResTypes.audioEffectType()){
            binding.audioEffect.callOnClick()
        }
    }

    // Matches by exact name; an unknown name leaves the selection unchanged.
    private fun selectTab(tabname : String){
        tabItems.firstOrNull { it.tabName.equals(tabname) }?.also {
            selectedPosition = tabItems.indexOf(it)
            binding.tabLayout.selectTab(it.tabView)
        }

    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MyTemplatesBinding.inflate(inflater, container, false)
        init()
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        hideKeyboard()
    }

    // Builds page fragments from the TabItems of the current type. FragmentPagerAdapter builds
    // each fragment's tag from getItemId, so mixing the type's hash into the id keeps a page of
    // one type from being reused for another type.
    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int = tabItems.size

        override fun getItemId(position: Int): Long {
            // Type hash in the upper 32 bits, position in the lower: if the hash were 1, position
            // 2 gives (1 shl 32) or 2 = 4294967298.
            return (currentResType.hashCode().toLong() shl 32) or position.toLong()
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The superclass may return a fragment that the FragmentManager already holds without
            // calling getItem, so the reference is recorded here as well.
            val item = super.instantiateItem(container, position)
            if (item is Fragment && position < fragmentRefs.size) {
                fragmentRefs[position] = WeakReference(item)
            }
            return item
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists for the id; the selected
         * page is refreshed right away and receives any active query.
         */
        override fun getItem(position: Int): Fragment {
            val frag = createFragment(position)
            fragmentRefs[position] = WeakReference(frag)
            if (position == selectedPosition) {
                ((frag as? ListFragment<*>))?.also {
                    it.refreshIfReady()
                }

                if(currentQuery.isNotEmpty() && frag is app.goods.ui.QueryCallback){
                    frag.onQuery(currentQuery)
                }
            }
            return frag
        }

        /**
         * Returning null means the pager saves no adapter state.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        fun createFragment(pos: Int): Fragment {
            // Throws if the factory yields null.
            return tabItems[pos].fragmentFactory.Func1()!!
        }


    }

    private fun setupTabs() {
        // Tab text is white when not selected and red when selected, matching the red indicator.
        binding.tabLayout.setTabTextColors(Color.WHITE, Color.RED)
        binding.tabLayout.setSelectedTabIndicatorColor(Color.RED)
        // 创建 Adapter
        pageAdapter = TabPagerAdapter(childFragmentManager )
        binding.viewPager.adapter = pageAdapter

        // Pager swipes update the tab strip, and tab taps move the pager through
        // tabSelectedListener, so both stay in step.
        binding.viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))
        binding.tabLayout.addOnTabSelectedListener(tabSelectedListener)
    }

    fun showSearchPanel() {
        binding.searchContainer.visibility = View.VISIBLE
        binding.searchContainer.bringToFront()
    }


    private fun onFirstResTypeClick(view: View) {

        // Unmarking the previous button first keeps only one filter button marked; the four click
        // handlers differ only in the type they switch to.
        if (selectedCategoryView != null && selectedCategoryView != view) {
            viewutil.ViewSelectionUtils.setSelected(selectedCategoryView, false)
        }
        selectedCategoryView = view as ViewGroup
        switchResType(ResTypes.stickerType())
        viewutil.ViewSelectionUtils.setSelected(selectedCategoryView, true)
    }

    private fun onSecondResTypeClick(view: View) {

        if (selectedCategoryView != null && selectedCategoryView != view) {
            viewutil.ViewSelectionUtils.setSelected(selectedCategoryView, false)
        }
        selectedCategoryView = view as ViewGroup
        switchResType(ResTypes.fontType())
        viewutil.ViewSelectionUtils.setSelected(selectedCategoryView, true)
    }

    private fun onThirdResTypeClick(view: View) {

        if (selectedCategoryView != null && selectedCategoryView != view) {
            viewutil.ViewSelectionUtils.setSelected(selectedCategoryView, false)
        }
        selectedCategoryView = view as ViewGroup
        switchResType(ResTypes.greenScreenType())
        viewutil.ViewSelectionUtils.setSelected(selectedCategoryView, true)
    }

    private fun onFourthResTypeClick(view: View) {

        if (selectedCategoryView != null && selectedCategoryView != view) {
            viewutil.ViewSelectionUtils.setSelected(selectedCategoryView, false)
        }
        selectedCategoryView = view as ViewGroup
        switchResType(ResTypes.audioEffectType())
        viewutil.ViewSelectionUtils.setSelected(selectedCategoryView, true)
    }

    private fun onSearchIconClick(view: View) {
        showSearchPanel()
    }

    // Returning true tells SearchView that the close is handled here, so its default close
    // behavior is skipped, and the query is reset to empty.
    private fun onSearchClosed() : Boolean {
        hideSearchPanel()
        setSearchQuery("")
        return true
    }
    private fun setupSearchView() {
        binding.thirdIcon.setOnClickListener(this::onSearchIconClick)
        binding.searchView.apply {
            // configure SearchView here
            this.setIconifiedByDefault(false)
            this.setOnCloseListener(this@SearchTabFragment::onSearchClosed)
            this.setOnSearchClickListener(this@SearchTabFragment::onSearchOpened)
            this.isSubmitButtonEnabled = true
            this.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
                // Returning false lets SearchView also run its default submit handling.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    setSearchQuery(binding.searchView.query?.toString() ?: "")
                    hideSearchPanel()
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Reads the SearchView's query rather than newText, and every keystroke goes
                    // through setSearchQuery's normalization and duplicate check.
                    setSearchQuery(binding.searchView.query?.toString() ?: "")
                    return false
                }

            })
        }
        // Looks up the platform's search text field by name first and falls back to the app's own
        // R.id; if neither is found, the text styling is skipped and an error is logged.
        val xyId = binding.searchView.context.resources.getIdentifier("android:id/search_src_text", null, null)
        searchTextView = binding.searchView.findViewById<TextView>(xyId)?:binding.searchView.findViewById<TextView>(R.id.search_src_text)
        searchTextView?.apply {
            textSize = 12f
            setHintTextColor(this@SearchTabFragment.resources.getColor(R.color.lightgray))
            setTextColor(this@SearchTabFragment.resources.getColor(R.color.text))

        } ?: AppLog.error(LogTag.TAG,"failed to find search text view")
        binding.nameText.setOnClickListener(this::onDismissClick)

    }


    // Applies whatever text the SearchView already holds, then closes the panel.
    private fun onSearchOpened(view: View) {
        setSearchQuery(binding.searchView.query?.toString() ?: "")
        hideSearchPanel()
    }

    private fun onDismissClick(view: View) {
        hideSearchPanel()
    }

    private fun onKeyboardButtonClick(view: View) {
        // The back button passes navigation to ActivityHelper.
        ActivityHelper.goBack(activity)
    }



}
