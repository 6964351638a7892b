/*
 * Shows sales detail for one resource: a header with its title, total revenue and buyer count, a
 * paged list of trade records, and a banner ad. onCreateView inflates the binding into ff and then
 * calls init, which needs both ff and an attached context. init builds the list from RecordBinder
 * wrapping RecordLoader, so each page runs from requestData through AECommon.getResourceBuyHistory
 * back into onLoad and then bindItem. Records load only when the resource is an AECommonResource.
 */
package app.goods.ui

import lifecycle.BannerAdHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.TYJsonStatusRes
import com.elrirel.utils.TimeFormatUtils
import debug.DebugLogger
import layout.ae.goods.base.UserBaseResource
import layout.ae.goods.data.AECommonResource
import layout.ae.goods.modes.ResourceTradeRecord
import layout.common.recycleview.MyLoadItemList
import layout.common.views.MyImageView
import com.elrirel.ActivityResultListener
import navigation.ActivityHelper
import ui.binding.ProductShareItemDetailBinding
import ui.holder.ItemViewHolder

class ResourceSalesFragment(val resource: UserBaseResource) : Fragment(),
    ActivityResultListener {

    lateinit var ff: ProductShareItemDetailBinding

    lateinit var recordList:MyLoadItemList<ResourceTradeRecord>
    private var mBannerAd: BannerAdHelper? = null

    private fun init() {
        initBanner()
        ff.backButton.setOnClickListener { ActivityHelper.goBack(activity) }

        // Throws if the fragment is not attached; init runs from onCreateView, where it is.
        val activity = context!!
        //设置头部
        //销量详情
        ff.labelText.setText(
            activity.getString(R.string.res_sell_detail)
                    + resource.title
        )
        //销售额
        val totalMoney =
            activity.getString(R.string.sharerecord_item_totalmoney) + String.format(
                "%.2f￥",
                resource.totalRevenue.toFloat() / 100
            )
        // totalMoney divides totalRevenue (in hundredths) by 100 with two decimals, so 12345 shows
        // as "123.45￥" after the label.
        ff.headerText.setText(totalMoney)

        //购买用户数
        val buyUserCount = resource.buyUserCount
        // buyUserCount is narrowed to Int before formatting.
        val buyUserCountStr = GoodsCountFormatter.formatCount(activity, buyUserCount.toInt())
        // If the formatter returns an empty string, "0" is shown instead.
        val numberUserStr = (activity.getString(R.string.sharerecord_item_totaluser)
                + buyUserCountStr.ifEmpty { "0" })
        ff.totalUserText.setText(numberUserStr)


        //构建list
        val loader = RecordLoader()
        // recordList is set only here, so reading it before onCreateView throws.
        recordList = MyLoadItemList<ResourceTradeRecord>(
            activity,
            ff.itemList,
            R.layout.share_record_detail_item,
            0,
            true,
            RecordBinder(loader)
        )
    }

    inner class RecordLoader:MyLoadItemList.DataRequester<ResourceTradeRecord>{
        override fun requestData(
            forcerefresh: Boolean,
            from: Int,
            requestCount: Int,
            onLoad: ResultCallback<MutableList<ResourceTradeRecord>>?,
            onError: ResultCallback<Exception>?
        ) {
            // For other resource types neither onLoad nor onError is called, so the request gets
            // no reply.
            if (resource !is AECommonResource) {
                return
            }

            DebugLogger.log()
            // The from offset and requestCount pass straight through; a failed status is turned
            // into an exception for onError.
            AECommon.getResourceBuyHistory(resource.resId.toLong(),
                from,
                requestCount,
                ResultCallback<MutableList<ResourceTradeRecord>?> { data ->
                    onLoad?.onResult(data)
                },
                ResultCallback<TYJsonStatusRes> { data ->
                    onError?.onResult(data.toException())
                }
            )
        }
    }

    inner class RecordBinder(loader:RecordLoader):MyLoadItemList.LoaderItemHandler<ResourceTradeRecord>(loader){
        /**
         * Fills one row: the payer's avatar and name, the formatted creation time, and the
         * author's share from getAuthorMoney divided by 100, so 250 shows as "2.50 ￥".
         */
        override fun bindItem(
            holder: ItemViewHolder,
            accountRecord: ResourceTradeRecord,
            position: Int
        ) {
            //如果有人购买，那么可以设置头像和名字
            if (accountRecord.whoPaid != null) {
                // whoPaid is read again with !! after the null check above.
                MyImageView.loadImage(
                    holder.findView(R.id.userpic) as ImageView,
                    accountRecord.whoPaid!!.userImageUrl
                )
                holder.setText(R.id.username, accountRecord.whoPaid!!.nickName)
            } else {
                // With no payer, the row shows the default image and a blank name.
                holder.setImageResource(
                    R.id.userpic,
                    R.drawable.default_workpreview
                )
                holder.setText(R.id.username, "")
            }

            //然后是时间
            holder.setText(
                R.id.time,
                TimeFormatUtils.formatDateTime(accountRecord.createdTime)
            )

            //然后是作者拿到的收益
            holder.setText(
                R.id.money,
                String.format(
                    "%.2f ￥",
                    accountRecord.getAuthorMoney().toFloat() / 100
                )
            )
        }

    }

    /**
     * Only delegates to Fragment.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        ff = ProductShareItemDetailBinding.inflate(inflater, container, false)

        // Must follow the inflate, because init and initBanner read ff.
        init()
        return ff.root
    }

    /**
     * Needs ff.bannerContainer, so it runs only after inflation; each call makes a new helper.
     */
    fun initBanner(){
        mBannerAd = BannerAdHelper()
        mBannerAd!!.attachAdView(activity, ff.bannerContainer)
    }
}
