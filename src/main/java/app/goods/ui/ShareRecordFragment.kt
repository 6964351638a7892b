/*
 * Shows the user's share records in a paged list, with a banner ad and a button that opens the
 * share square. onCreateView inflates the binding and then calls init. init builds a
 * MyLoadItemList whose handler loads pages from DebugLogger.getInstance().getMyRecords, wraps each
 * ResourceShareRecord in ShareRecordItemUI, and fills each row through fillItemView. ff and
 * itemList are lateinit, so they can only be used after onCreateView has run.
 */
package app.goods.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import receive.VipRepository
import com.elrirel.ActivityResultListener
import com.elrirel.R
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.utils.ListUtils
import repository.DebugLogger
import navigation.ActivityHelper
import layout.ae.goods.modes.ResourceShareRecord
import layout.common.recycleview.MyLoadItemList
import layout.common.views.MyImageView
import ui.binding.ProductShareRecordBinding
import ui.holder.ItemViewHolder
import lifecycle.BannerAdHelper

class ShareRecordFragment(private val fragmentContainerId:Int):
    Fragment(), ActivityResultListener {

    lateinit var ff: ProductShareRecordBinding
    lateinit var itemList: MyLoadItemList<ShareRecordItemUI>
    private var bannerAd: BannerAdHelper? = null

    /**
     * Equality and hash follow the wrapped record, so two wrappers of equal records count as the
     * same row.
     */
    class ShareRecordItemUI(val item: ResourceShareRecord) {
        override fun equals(other: Any?):Boolean {
            if(this === other)
                return true
            if(other !is ShareRecordItemUI)
                return false

            return item == other.item
        }

        override fun hashCode(): Int {
            return item.hashCode()
        }

        override fun toString(): String {
            return "ShareRecordItemUI(item=$item)"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // ff must be assigned before init, which reads ff.itemList, ff.bannerContainer and
        // ff.gotoShareSquareButton.
        ff = ProductShareRecordBinding.inflate(inflater, container, false)
        init()
        return ff.root
    }

    private fun init() {
        itemList = MyLoadItemList(
            context,
            ff.itemList,
            R.layout.share_record_item,
            0,
            true,
            object : MyLoadItemList.ItemHandler<ShareRecordItemUI> {
                private fun deliverRecords(
                    r: VipRepository.ResponseCallback<MyHttpReturnValue<List<ShareRecordItemUI>>>,
                    records: List<ResourceShareRecord>?
                ) {
                    // A null records list becomes an empty list rather than an error, so the list
                    // always gets a success with a non-null value. Otherwise each record is
                    // wrapped in order.
                    val response = records?.let {
                        MyHttpReturnValue<List<ShareRecordItemUI>>().apply {
                            this.value = this@ShareRecordFragment.toRecordItems(records)
                        }
                    } ?: MyHttpReturnValue<List<ShareRecordItemUI>>().apply {
                        this.value = ListUtils.emptyList<ShareRecordItemUI>()
                    }
                    // The response is built here, not by the server, so its status is set to OK
                    // before it is delivered.
                    response.setStatusOK()
                    r.onSuccess(response)
                }
                private fun deliverFailure(
                    r: VipRepository.ResponseCallback<MyHttpReturnValue<List<ShareRecordItemUI>>>,
                    res: TYJsonStatusRes
                ) {
                    // The repository's failure status is passed to the list unchanged.
                    r.onError(res)
                }
                /**
                 * function: 开始装载数据。不一定要在loadData方法里装载数据，也可以在fragment准备的时候让fragment装载数据。
                 */
                override fun loadData(
                    forcerefresh: Boolean,
                    from: Int,
                    requestCount: Int,
                    onTaskListener: VipRepository.ResponseCallback<MyHttpReturnValue<List<ShareRecordItemUI>>>
                ) {
                    val repository = DebugLogger.getInstance()
                    // The caller's forcerefresh, from and requestCount go through as given, along
                    // with a fixed label string.
                    repository.getMyRecords(
                        forcerefresh,
                        from,
                        requestCount,
                        "ResourceShareRecordFragment.loadData",
                        { records->deliverRecords(onTaskListener, records) },
                        {res->deliverFailure(onTaskListener, res)})
                }

                /**
                 * function: 将一件数据绑定到item列表上面去
                 */
                override fun bindItem(
                    holder: ItemViewHolder,
                    accountRecord: ShareRecordItemUI,
                    position: Int
                ) {
                    this@ShareRecordFragment.fillItemView(holder, accountRecord, position)
                }
            }
        )
        // The ad is attached after the list is set up, into ff.bannerContainer.
        initBannerAd()



        ff.gotoShareSquareButton.setOnClickListener {
            ActivityHelper.openShareSquare(activity)
        }
    }

    private fun initBannerAd() {
        // 创建广告助手实例并初始化
        bannerAd = BannerAdHelper()
        // The helper is kept in bannerAd. attachAdView gets the hosting activity and the container
        // from the binding.
        bannerAd!!.attachAdView(activity, ff.bannerContainer)
    }

    /**
     * Fills one row: the preview image cropped to fill, the title, the total-user label followed
     * by its formatted count, and the commission label. For example, totalComission 1234 shows
     * 12.34￥ after its label. totalUser 0 shows only the label, because formatCount returns "" for
     * zero.
     */
    fun fillItemView(holder: ItemViewHolder, itemui: ShareRecordItemUI, position: Int) {
        val image = holder.findView<MyImageView>(R.id.preview)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        image.setImageUrl(itemui.item.previewUri, null, false,0)
        holder.setText(R.id.title, itemui.item.title)
        var text = context!!.getString(R.string.sharerecord_item_totaluser)
        // totalUser is narrowed to Int before formatting.
        val userTotalStr = GoodsCountFormatter.formatCount(context!!, itemui.item.totalUser.toInt())
        text += userTotalStr
        holder.setText(R.id.totalcount, text)
        var t2 = context!!.getString(R.string.sharerecord_item_totalmoney)
        t2 += String.format("%.2f￥", itemui.item.totalComission / 100.0f)
        holder.setText(R.id.totalmoney, t2)
        // Set click listener for the detail button
        holder.setOnClick(R.id.detail) { view ->
            openDetail(itemui)
        }
    }

    fun openDetail(itemui: ShareRecordItemUI) {
    }

    /**
     * Keeps the input order and size; an empty list gives an empty ArrayList.
     */
    fun <T: ResourceShareRecord> toRecordItems(records: List<T>):ArrayList<ShareRecordItemUI> {
        val items = ArrayList<ShareRecordItemUI>(records.size)
        for (r in records) {
            items.add(ShareRecordItemUI(r))
        }
        return items
    }
}
