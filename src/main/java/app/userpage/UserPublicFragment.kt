/*
 * Shows a user's public page: avatar, notice, nickname, a VIP badge, a banner ad, and a four-tab
 * pager listing that user's stickers, audio effects, green-screen videos and fonts. userInfo must
 * be set before the view is built, either from outside or by restoring it from the saved Bundle in
 * onCreate, because onCreateView calls setupPage, which reads it. Each tab is a TabInfo whose
 * factory builds its list fragment only when TabPagerAdapter asks for it. Aggregate counts loaded
 * into userPublicAllInfo feed the tab titles. TabLayout and ViewPager are kept in sync in both
 * directions, and a relation lookup can reveal a button that requests apprenticeship.
 */
package app.userpage

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import app.goods.list.AudioCategory
import app.goods.list.AudioListPresenter
import app.goods.list.ResourceListSource
import app.goods.ui.GoodsCountFormatter
import app.goods.ui.ListFragment
import app.editor.ClipboardUtils
import app.editor.ToastUtils
import app.lorrelin.AnalyticsTracker2
import app.maker.tab.BasePageFragment
import receive.VipRepository as UserDataLayer
import callback.ActionHandler
import callback.ResultCallback
import com.google.android.material.tabs.TabLayout
import com.elrirel.AppBootstrap
import com.elrirel.R
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.data.TYUserPublicInfo
import com.elrirel.data.UserRelationsData
import com.elrirel.mode.EmojiDataLayer
import com.elrirel.mode.MyImageManage
import com.elrirel.utils.CancelFlag
import com.elrirel.utils.LogUtil
import com.elrirel.utils.SerializationUtils
import com.elrirel.utils.ThreadUtils
import debug.DebugLogger
import restype.ResTypes
import java.lang.ref.WeakReference
import layout.ae.goods.modes.UserPublicAllInfo
import callback.FragmentFactory
import ui.binding.UserResPublicBinding
import lifecycle.BannerAdHelper

class UserPublicFragment : BasePageFragment("用户公共页面") {
    private val TAG = "UserPublicFragment"
    /**
     * Identity of the user whose page is shown; setupPage does nothing when it is null, so it has
     * to be assigned or restored before onCreateView.
     */
    var userInfo: TYUserPublicInfo?=null
    /**
     * Passed unchanged to every list source and presenter the tab factories build; saved and
     * restored alongside userInfo.
     */
    var containerId:Int=0
    lateinit var ff: UserResPublicBinding
    /**
     * Set in onDestroy and read through isDestroyed by the image load's CancelFlag, so an avatar
     * load can see that the fragment is gone.
     */
    private var destroyed=false
    /**
     * Stays null until onUserPublicInfoLoaded stores a successful result; every count getter below
     * reads it at call time.
     */
    private var userPublicAllInfo: UserPublicAllInfo? =null
    /**
     * Order fixes positions: index i here is both ViewPager page i and TabLayout tab i, so
     * sticker=0, audio effect=1, green screen=2, font=3 after setupPage.
     */
    val tabs = ArrayList<TabInfo>()
    lateinit var exploreAdapter: TabPagerAdapter
    lateinit var myAdView: BannerAdHelper

    lateinit var bannerContainer:FrameLayout

    /**
     * fragment is filled by TabPagerAdapter.getItem and held weakly. The two count factories are
     * lambdas, so they return current values rather than values captured at construction.
     * saleName's default is built from the top activity's string resource when the TabInfo is
     * created.
     */
    data class TabInfo(
        val cata: String,
        var fragment: WeakReference<Fragment>?,
        val creator: FragmentFactory<Fragment>,
        val saleCount: FragmentFactory<Long>,
        val onSaleCount: FragmentFactory<Long>,
        val saleName: String =
            cata + " " + AppBootstrap.getTopActivity().getString(R.string.sales)
    )

    /**
     * This getter and the seven below return 0 until userPublicAllInfo is loaded, so titles built
     * earlier show zero counts.
     */
    private fun getStickerSaleCount(): Long {
        return userPublicAllInfo?.totalStickerSaleCount ?: 0L
    }

    private fun getOnSellStickerCount(): Long {
        return userPublicAllInfo?.totalOnSellStickerCount ?: 0
    }

    private fun getAudioSaleCount(): Long {
        return userPublicAllInfo?.totalAudioSaleCount ?: 0
    }

    private fun getOnSellAudioCount(): Long {
        return userPublicAllInfo?.totalOnSellAudioCount ?: 0
    }

    private fun getVideoSaleCount(): Long {
        return userPublicAllInfo?.totalVideoSaleCount ?: 0
    }

    private fun getOnSellVideoCount(): Long {
        return userPublicAllInfo?.totalOnSellVideoCount ?: 0
    }

    private fun getFontSaleCount(): Long {
        return userPublicAllInfo?.totalFontSaleCount ?: 0
    }
    private fun getOnSellFontCount(): Long {
        return userPublicAllInfo?.totalOnSellFontCount ?: 0
    }
    override fun onDestroy() {
        super.onDestroy()
        destroyed=true
    }
    /**
     * userInfo is written as serialized bytes only when present; containerId is always written,
     * and the same key string is read back in onCreate and onViewStateRestored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if(userInfo!=null)
            outState.putByteArray("userInfo", SerializationUtils.toBytes(userInfo))
        outState.putInt("cotnainerId",containerId)
    }

    /**
     * This runs after onCreateView, so setupPage has already used whatever onCreate restored; this
     * pass only overwrites the fields again.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if(savedInstanceState!=null){
            val bytes=savedInstanceState.getByteArray("userInfo")
            if(bytes!=null){
                this.userInfo= SerializationUtils.fromBytes(bytes) as TYUserPublicInfo
            }
            this.containerId=savedInstanceState.getInt("cotnainerId")
        }
    }

    private fun popBackStack(){
        requireActivity().supportFragmentManager.popBackStack()
    }

    /**
     * A null result is ignored. Otherwise the VIP badge is toggled and the tab titles are rebuilt,
     * now with the loaded on-sale counts.
     */
    private fun onUserInfoLoaded(info: UserPublicAllInfo?) {
        if(info==null){
            return
        }
        if(info.isVip){
            ff.imageView39.visibility=View.VISIBLE
        }else{
            ff.imageView39.visibility=View.GONE
        }
        updateTabTitles()
    }

    private fun refreshCurrentPage(){
        refreshCurrentFragment()
    }

    private fun isDestroyed():Boolean{
        return this.destroyed
    }

    /**
     * The clipboard and toast are touched only when the notice is non-empty, so tapping an empty
     * notice does nothing.
     */
    private fun copyUserNotice(info: TYUserPublicInfo) {
        if(!TextUtils.isEmpty(info.userNotice)){
            ClipboardUtils.copy(context!!,info.userNotice)
            ToastUtils.showShortRes(context!!, R.string.copytoborld)
        }

    }
    /**
     * Copies the whole user info as JSON, not just the visible nickname.
     */
    private fun copyUserInfo(info: TYUserPublicInfo) {
        val json = SerializationUtils.toJson(info)
        ClipboardUtils.copy(context!!,json!!)
        ToastUtils.showShortRes(context!!, R.string.copytoborld)

    }

    /**
     * On success the result is stored before the post, and delivery happens later on ThreadUtils'
     * queue. On failure nothing is stored and the callback is never invoked.
     */
    private fun onUserPublicInfoLoaded(
        callback: ResultCallback<UserPublicAllInfo>,
        suc: Boolean,
        info: UserPublicAllInfo?
    ) {
        if(suc){
            LogUtil.error(TAG, "succeed getting user pub info")
            this.userPublicAllInfo = info
            ThreadUtils.post {
                deliverResult(callback)
            }
        }
    }


    /**
     * Reads the field at the moment the posted task runs, so it passes on whatever
     * userPublicAllInfo holds then.
     */
    private fun deliverResult(callback: ResultCallback<UserPublicAllInfo>) {
        callback.onResult(this.userPublicAllInfo)
    }
    fun loadUserPublicInfo(callback: ResultCallback<UserPublicAllInfo>) {
        DebugLogger.log()
        val userId = userInfo!!.userId
        val handler = ActionHandler<Boolean,UserPublicAllInfo>{succ, info -> onUserPublicInfoLoaded(callback, succ!!, info) }
        throw NullPointerException()
    }

    /**
     * Pages come from the tabs list, so notifyDataSetChanged must follow any change to it.
     * saveState returns null, so the adapter contributes no saved state of its own.
     */
    inner class TabPagerAdapter : FragmentPagerAdapter(childFragmentManager) {
        override fun getCount(): Int = tabs.size

        /**
         * Builds a new fragment from the tab's factory and records a weak reference to it, which
         * tab selection and refreshCurrentFragment later use to reach the live list.
         */
        override fun getItem(position: Int): Fragment {
            val fragment= tabs[position].creator.Func1()
            tabs[position].fragment=WeakReference<Fragment>(fragment)
            return fragment!!
        }

        override fun saveState(): Parcelable? = null
    }

    private lateinit var tabSelectedListener: TabLayout.OnTabSelectedListener

    /**
     * The listener is created at construction, but it touches ff and tabs only when invoked, which
     * happens after setupPage attaches it to the inflated TabLayout.
     */
    init {
        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val pos = tab.position
                // Positions outside tabs are ignored, for example while tabs is empty before
                // setupPage fills it.
                if (pos in tabs.indices) {
                    // The pager's own page-change listener also moves the tab, so the position is
                    // only set when it differs from the current page.
                    if (ff.viewPager.currentItem != pos) {
                        ff.viewPager.currentItem = pos
                    }
                    AnalyticsTracker2.pageStart("模板页面_${tabs[pos].cata}")

                    (tabs[pos].fragment?.get() as? ListFragment<*>)?.refreshIfReady()

                }
            }

            // Pairs with the pageStart call on selection, using the same label built from the
            // tab's cata.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                val pos = tab.position
                if (pos in tabs.indices) {
                  AnalyticsTracker2.pageEnd("模板页面_${tabs[pos].cata}")
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        }
    }

    /**
     * Needs ff already inflated, since the ad view is attached to the binding's banner container.
     */
    private fun initBanner() {
        bannerContainer =ff.bannerContainer
        myAdView= BannerAdHelper()
        myAdView.attachAdView(activity, bannerContainer)
    }

    /**
     * Restores userInfo here, before onCreateView, so that setupPage sees it after recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bytes=savedInstanceState?.getByteArray("userInfo")
        if(bytes!=null){
            this.userInfo= SerializationUtils.fromBytes(bytes) as TYUserPublicInfo
        }
        if(savedInstanceState!=null){
            this.containerId=savedInstanceState.getInt("cotnainerId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        ff = UserResPublicBinding.inflate(inflater,container,false)
        setupPage()
        return  ff.root
    }
    @SuppressLint("RestrictedApi")
    fun setupPage() {
        val user=this.userInfo
        // Without a user the whole page stays unbuilt: no tabs, adapter, banner or data load.
        user?:return
        if(!TextUtils.isEmpty(user.userImageUrl))
        MyImageManage.getInstance().loadImage(user.userImageUrl,
            CancelFlag { isDestroyed() },
            object:MyImageManage.ImageLoadListener{
                override fun onFailed(url: String?, ex: Exception?, defaultLoadFailImg: Drawable?) {
                }

                override fun onFinish(url: String?, res: String?, drawable: Drawable?) {
                    ff.userPic.setImageDrawable(drawable)
                }

                override fun onProgress(url: String?, finishrate: Float) {
                }
            }
        )

        ff.textView234.text=user.userNotice
        ff.textView234.setOnClickListener { copyUserNotice(user) }

        ff.textView226.text=user.nickName
        ff.textView226.setOnClickListener { copyUserInfo(user) }

        // The adapter is attached while tabs is still empty; the pages appear once
        // notifyDataSetChanged runs after the list is filled.
        exploreAdapter = TabPagerAdapter()
        ff.viewPager.adapter = exploreAdapter
        ff.viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(ff.tabLayout)
        )
        ff.tabLayout.addOnTabSelectedListener(tabSelectedListener)
        // Clearing first keeps repeated setupPage calls from duplicating tabs.
        tabs.clear()
        tabs.add(
            TabInfo(
                getString(R.string.sticker),null,
                createStickerCreator(),
                FragmentFactory { getStickerSaleCount()},
                FragmentFactory { getOnSellStickerCount()}
            )
        )
        tabs.add(
            TabInfo(
                getString(R.string.search_audioeffect),null,
                createAudioEffectCreator(),
                FragmentFactory { getAudioSaleCount()},
                FragmentFactory { getOnSellAudioCount()}
            )
        )
        tabs.add(
            TabInfo(
                getString(R.string.search_greenscreen),null,
                createGreenScreenCreator(),
                FragmentFactory { getVideoSaleCount()},
                FragmentFactory { getOnSellVideoCount()}
            )
        )
        tabs.add(
            TabInfo(
                getString(R.string.font),null,
                createFontCreator(),
                FragmentFactory { getFontSaleCount()},
                FragmentFactory { getOnSellFontCount()}
            )
        )
        // Tabs are rebuilt from the list without counts; updateTabTitles adds counts once user
        // info arrives.
        buildTabLayout()
        exploreAdapter.notifyDataSetChanged()
        initBanner()
        ff.backButton9.setOnClickListener { popBackStack() }

        // The VIP badge and tab counts update only through this callback, after the info has
        // loaded.
        loadUserPublicInfo{info->
            onUserInfoLoaded(info)
        }

        val userPublicInfo=EmojiDataLayer.getInstance().userPublicInfo
        // Relations are looked up only when a current user's info exists, the login check is
        // false, and that user's id differs from the page owner's.
        if(userPublicInfo==null || EmojiDataLayer.getInstance().isUserLoggedIn || userPublicInfo.userId==userInfo?.userId){
            //只有用户自己不存在上下级关系时才显示和显示者有关的按钮
        }else{
            // Queries the relations of the current user's id, not the page owner's.
            UserDataLayer.fetchUserRelations(userPublicInfo!!.userId,
                object:UserDataLayer.ResultCallback<MyHttpReturnValue<UserRelationsData>>{
                    override fun onSuccess(ret: MyHttpReturnValue<UserRelationsData>?) {
                        if(ret!=null && ret!!.isOk && ret!!.value!=null){
                            ThreadUtils.post {
                                // A known master hides textView227. Otherwise it is shown and
                                // wired to requestApprentice. This runs inside the posted block
                                // because it touches views.
                                if(ret!!.value.masterPublicInfo!=null){
                                    ff.textView227.visibility=View.GONE
                                }else{
                                    ff.textView227.visibility=View.VISIBLE
                                    ff.textView227.setOnClickListener { requestApprentice() }
                                }
                            }
                        }
                    }
                    override fun onFail(statusRes: TYJsonStatusRes) {
                        val statusDesc=statusRes.statusdesc
                        // A status description of "UserCancel" returns silently; any other failure
                        // shows a toast with the status appended.
                        if(statusDesc!=null && statusDesc.equals("UserCancel")){
                            return
                        }
                        Toast.makeText(context,context!!.getString(R.string.failedtogetuserrelation)+statusRes,Toast.LENGTH_SHORT).show()
                    }
                })
        }



        // Refreshes the visible list half a second later, after the pager has had time to create
        // its first page.
        ThreadUtils.postDelayed({refreshCurrentPage()},500)
    }

    /**
     * Sends the page owner's id to bindMaster. A non-ok reply shows the reply's text in a toast,
     * while onFail only logs.
     */
    fun requestApprentice() {
        if(userInfo!=null){
            UserDataLayer.bindMaster(userInfo!!.userId,
                object:UserDataLayer.ResultCallback<MyHttpReturnValue<UserRelationsData>>{
                    override fun onSuccess(ret: MyHttpReturnValue<UserRelationsData>?) {
                        if(ret!=null && ret!!.isOk){
                            ToastUtils.showShortRes(AppBootstrap.getTopActivity(), R.string.succeedappentice)
                        }else{
                            ToastUtils.showShortText(AppBootstrap.getTopActivity(),ret.toString())
                        }
                    }

                    override fun onFail(statusRes: TYJsonStatusRes?) {
                        LogUtil.error(TAG, "connect master:%s,failed, result:%s",userInfo!!.userId,statusRes.toString())
                    }
                })
        }

    }

    /**
     * Builds the font tab's list: a ResourceListSource for the font type and the user-public
     * category, scoped to containerId and the page owner's id, with a label that combines a fixed
     * prefix and the type.
     */
    inner class FontCreator:FragmentFactory<Fragment>{
        override fun Func1(): Fragment {
            val h = ResourceListSource(
                ResTypes.getFont(), AudioCategory.getUserPubResCata(),containerId,activity!!,userInfo!!.userId
            )
           return ListFragment(
                h,
                "用户中心_${ResTypes.getFont()}"
            )
        }
    }

    /**
     * Reaches the page's list only through the weak reference that getItem recorded. If that
     * fragment was collected or never created, nothing is refreshed.
     */
    fun refreshCurrentFragment(){
        val fragment=tabs[ff.viewPager.currentItem].fragment
        if(fragment!=null && fragment.get()!=null){
            (fragment.get() as? ListFragment<*>)?.refreshIfReady()
        }
    }
     fun createFontCreator(): FragmentFactory<Fragment> =FontCreator()

    /**
     * Clears existing tabs first, so the TabLayout mirrors tabs one to one, text only.
     */
    fun buildTabLayout() {
        ff.tabLayout.removeAllTabs()
        tabs.forEach { t ->
            ff.tabLayout.addTab(
                ff.tabLayout.newTab().setText(t.cata)
            )
        }
    }

    /**
     * Titles become cata followed by the formatted on-sale count in parentheses. Before loading,
     * this is cata with a formatted 0.
     */
    fun updateTabTitles() {
        tabs.forEachIndexed { index, info ->
            ff.tabLayout.getTabAt(index)?.let { tab ->
                tab.text = "${info.cata}(${GoodsCountFormatter.formatCountLong(
                                context!!,
                                info.onSaleCount.Func1())})"
            }
        }
    }

    /**
     * Builds the audio-effect tab around an AudioListPresenter for the page owner's public audio.
     * In its item callback, items whose value is null return early.
     */
    inner class AudioEffectCreator:FragmentFactory<Fragment>{
        override fun Func1(): Fragment {
            return    ListFragment(
                    AudioListPresenter(
                        activity!!, containerId, AudioCategory.getUserPubResCata(),userInfo!!.userId,
                        null,false
                     ){d->
                        if(d.value==null){
                            return@AudioListPresenter
                        }

                        DebugLogger.log()
                        d.notifySelected()
                        throw NullPointerException()
                    },
                    "用户中心_${ResTypes.getAudioEffect()}"
                )

        }

    }

    fun createAudioEffectCreator(): FragmentFactory<Fragment> =AudioEffectCreator()

    /**
     * Builds the sticker tab the same way as FontCreator, with the sticker type in both the source
     * and the label.
     */
    inner class StickerCreator:FragmentFactory<Fragment>{

        override fun Func1(): Fragment {

            return ListFragment(
                ResourceListSource(
                    ResTypes.getSticker(), AudioCategory.getUserPubResCata(),containerId,activity!!,userInfo!!.userId
                ),
                "用户中心_${ResTypes.getSticker()}"
            )

        }

    }

    fun createStickerCreator(): FragmentFactory<Fragment> =StickerCreator()

    /**
     * Builds the green-screen tab the same way as FontCreator, with the green-screen type in both
     * the source and the label.
     */
    inner class GreenScreenCreator:FragmentFactory<Fragment>{
        override fun Func1(): Fragment {
            return ListFragment(
                ResourceListSource(
                    ResTypes.getGreenScreen(), AudioCategory.getUserPubResCata(),containerId,activity!!,userInfo!!.userId
                ),
                "用户中心_${ResTypes.getGreenScreen()}"
            )
        }
    }

    fun createGreenScreenCreator(): FragmentFactory<Fragment> =GreenScreenCreator()


}
