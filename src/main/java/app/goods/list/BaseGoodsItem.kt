/*
 * Binds one goods resource task to a list row's views: bindHolder looks up the views, fills title,
 * prices, seller info and preview, and then hands the state display to updateStatus. The row
 * listens to its task, so each change the task reports calls refreshState, which reruns
 * updateStatus when status is shown and toggles the progress ring for isState7. Subclasses supply
 * isBought, onBuy and onItemClick, and the buy icon and preview clicks reach them through
 * companion helpers. The four show flags are fixed at construction and decide which parts of the
 * row are filled or hidden.
 */
package app.goods.list

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.gifdrawable.FrameSource
import app.goods.ui.GoodsCountFormatter
import app.goods.ui.ResourceTask
import com.dinuscxj.progressbar.CircleProgressBar
import com.elrirel.R
import de.hdodenhof.circleimageview.CircleImageView
import layout.ae.goods.base.UserBaseResource
import layout.common.views.MyImageView
import ui.holder.ItemViewHolder

/**
 * Generic over the resource type so subclasses get typed access to item.item; the lateinit view
 * fields are only assigned in bindHolder, so any method that touches them must run after binding.
 */
abstract class BaseGoodsItem<T : UserBaseResource>(
    context: Context, item: ResourceTask<T>,
    val showStatus: Boolean,
    val showPriceInfo: Boolean,
    val showUserImage: Boolean,
    val showSellInfo: Boolean
) : BaseResourceItem<T>(context, item) {

    lateinit var useCount: TextView
    lateinit var title: TextView
    lateinit var priceText: TextView
    lateinit var preview: MyImageView
    lateinit var status: TextView
    lateinit var progressBar: CircleProgressBar
    lateinit var userPic: CircleImageView
    lateinit var userName: TextView
    lateinit var statusImage: ImageView
    private var actionHandler: FrameSource<UserBaseResource>? = null
    /**
     * Created on first request and then reused, so repeated binds hand the task the same empty
     * FrameSource object.
     */
    fun getActionHandler(): FrameSource<UserBaseResource>? {
        if (actionHandler == null) {
            actionHandler = object : FrameSource<UserBaseResource>{}
        }
        return actionHandler
    }

    /**
     * bindHolder calls this only while the task is isState7 or isIdle.
     */
    fun bindActionHandler() {
        item.loader = getActionHandler()
    }

    /**
     * The progress ring follows isState7 even when showStatus is false, so upload progress stays
     * visible on rows that hide status text.
     */
    open fun refreshState() {
        if (showStatus) {
            updateStatus()
        }
        setProgressVisible(item.isState7())
    }

    /**
     * Replaces the text status with the icon; clicking it calls the subclass's onBuy, and the
     * image shows the bought drawable when isBought is true, else the buy drawable.
     */
    fun showBuyButton() {
        status.visibility = View.GONE
        statusImage.visibility = View.VISIBLE
        statusImage.setOnClickListener { view: View -> onBuyButtonClick(this, view) }
        if (isBought()) {
            statusImage.setImageResource(R.drawable.res_bought)
        } else {
            statusImage.setImageResource(R.drawable.res_buy)
        }
    }

    /**
     * Max is set to 100 only when the ring goes from hidden to visible, so a repeat call while
     * visible leaves it unchanged; hiding uses GONE so the ring takes no layout space.
     */
    fun setProgressVisible(visible: Boolean) {
        if (visible) {
            if (progressBar.visibility != View.VISIBLE) {
                progressBar.visibility = View.VISIBLE
                progressBar.max = 100
            }

        } else {
            progressBar.visibility = View.GONE
        }
    }

    abstract fun isBought(): Boolean
    abstract fun onBuy()
    abstract fun onItemClick()
    /**
     * Chooses one of three displays: error shows the buy icon, ready depends on price, ownership
     * and sales, and every other state shows a status string. Both click listeners are first reset
     * to no-op handlers, so a click set by an earlier call does nothing until showBuyButton sets
     * it again.
     */
    open fun updateStatus() {
        status.setTextColor(context.resources.getColor(R.color.text))
        status.setOnClickListener { view: View -> doNothingOnClick(view) }
        statusImage.setOnClickListener { view: View -> doNothingOnImageClick(view) }
        if (item.isError()) {
            if (item.item.price <= 0) {
                status.visibility = View.GONE
            } else {
                status.visibility = View.GONE
            }
            showBuyButton()
        } else if (item.isReady()) {
            // Free items, with a price of zero or below, show neither the text nor the icon.
            if (item.item.price <= 0) {
                status.visibility = View.GONE
                statusImage.visibility = View.GONE
                return
            }
            val myItem = item.item.isMyItem()
            // Items the user does not own get the buy icon.
            if (!myItem) {
                status.visibility = View.GONE
                showBuyButton()
                return
            }
            // For an owned paid item with sales shown, e.g. buyUserCount 3 gives the sold label
            // followed by 3 as GoodsCountFormatter formats it.
            if (showSellInfo && item.item.buyUserCount > 0) {
                status.visibility = View.VISIBLE
                val alreadysold = context.getString(R.string.res_alreadysold)
                val text = alreadysold + GoodsCountFormatter.formatCount(
                    context,
                    item.item.buyUserCount.toInt(), false
                )
                status.setText(text)
                return
            }
            // An owned item with no sales, or with sales info hidden, shows no status.
            status.visibility = View.GONE
        } else {
            // States are tested in this order, so the first match picks the string and any
            // unmatched state gets the unknown-status text.
            var st = 0
            if (item.isIdle()) {
                st = R.string.goods_duringEdit
            } else if (item.isState7()) {
                st = R.string.goods_status_upload
            } else if (item.isLoading()) {
                st = R.string.goods_status_duringReview
            } else if (item.isFinished()) {
                st = R.string.goods_status_reject
            } else if (item.isState12()) {
                st = R.string.goods_status_error
            } else if (item.isPaused()) {
                st = R.string.goods_delete

            } else {
                st = R.string.goods_unknownstatus
            }
            status.visibility = View.VISIBLE
            status.text = context.getText(st)
        }
    }

    /**
     * Assigns every lateinit view field, so it must run before any other method that uses views;
     * the status display runs only after title, count and price are set, and the task listener is
     * attached last.
     */
    override fun bindHolder(holder: ItemViewHolder) {
        useCount = holder.findView<View>(R.id.useCount) as TextView
        preview = holder.findView<View>(R.id.preview) as MyImageView
        status = holder.findView<View>(R.id.status) as TextView
        progressBar = holder.findView<View>(R.id.progressBar) as CircleProgressBar
        // Stays hidden until setProgressVisible below decides from the task state.
        progressBar.visibility = View.GONE
        userPic = holder.findView<View>(R.id.userpic) as CircleImageView
        userName = holder.findView<View>(R.id.username) as TextView
        statusImage = holder.findView<View>(R.id.imageView68) as ImageView
        if (showSellInfo) {
            val countText = GoodsCountFormatter.formatBuyUserCount(context, item.item)
            // An empty formatted count hides the count view instead of showing a blank line.
            if (countText.length < 1) {
                useCount.visibility = View.GONE
            } else {
                useCount.visibility = View.VISIBLE
                useCount.text = countText
            }
        } else {
            useCount.visibility = View.GONE
        }

        title = holder.findView<View>(R.id.textView90) as TextView
        title.text = item.item.title
        priceText = holder.findView<View>(R.id.textView91) as TextView
        if (showPriceInfo) {
            var text = context.getString(R.string.publish_vipprice)
            // Prices are held in hundredths, e.g. price 1999 and vipPrice 1500 give the unit and
            // 19.99, a line break, then the VIP label, a colon, the unit and 15.00.
            val vipPrice =
                String.format(text + ":" + context.getString(R.string.moneyunit) + "%.2f",
                    item.item.vipPrice / 100f)
            text = context.getString(R.string.moneyunit) + "%.2f"
            text = String.format(text, item.item.price / 100f) + "\n" + vipPrice
            priceText.text = text
        } else {
            priceText.visibility = View.GONE
        }
        // Hidden first so that with showStatus false no text from an earlier bind remains.
        status.visibility = View.GONE
        if (showStatus) {
            updateStatus()
        }
        if (showUserImage) {
            userPic.visibility = View.VISIBLE
            userName.visibility = View.VISIBLE
            // With no userInfo the name and picture stay visible but are cleared.
            if (item.item.userInfo != null) {
                userName.setText(item.item.userInfo!!.nickName)
                val userImageUrl = item.item.userInfo!!.userImageUrl
                // A null or empty URL clears the picture instead of loading one.
                if (!TextUtils.isEmpty(userImageUrl)) {
                    MyImageView.loadImage(userPic, userImageUrl)
                } else {
                    userPic.setImageDrawable(null)
                }
            } else {
                userName.text = ""
                userPic.setImageDrawable(null)
            }
        } else {
            userPic.visibility = View.GONE
            userName.visibility = View.GONE
        }
        setProgressVisible(item.isState7())
        // Only these two states get the action handler attached as the task's loader.
        if (item.isState7() || item.isIdle()) {
            bindActionHandler()
        }
        preview.scalable = false
        preview.setImageUrl(item.item.previewUri,
            null, false, item.item.previewFileSize)
        preview.setImageClickListener{ view: View -> onPreviewClick(this, view) }
        preview.setImageUrl(item.item.previewUri,
            null, false, item.item.previewFileSize)
        // From here on each change the task reports calls refreshState on this row.
        item.listener = callback.ResultCallback { item: ResourceTask<T> -> onItemChanged(this, item) }
    }

    /**
     * Static helpers take the row explicitly and forward to its overridable methods; the two empty
     * handlers back the click reset in updateStatus.
     */
    companion object {
        private fun onPreviewClick(goodsItem: BaseGoodsItem<*>, view: View) {
            goodsItem.onItemClick()
        }

        private fun onItemChanged(goodsItem: BaseGoodsItem<*>, item: ResourceTask<*>) {
            goodsItem.refreshState()
        }

        private fun onBuyButtonClick(goodsItem: BaseGoodsItem<*>, view: View) {
            goodsItem.onBuy()
        }

        private fun doNothingOnClick(view: View) {}
        private fun doNothingOnImageClick(view: View) {}
    }
}
