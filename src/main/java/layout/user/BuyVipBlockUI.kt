/*
 * Shows a VIP purchase price breakdown built from a VipUpgrade and a VipUpgradeResponse, with
 * every amount held in cents and printed in currency units. When the buy button is tapped, it
 * passes the amount still to pay to onBuy.
 */
package layout.user

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import callback.ResultCallback
import layout.user.goods.VipUpgrade
import layout.user.goods.VipUpgradeResponse
import ui.binding.BuyVipBlockBinding

class BuyVipBlockUI(
    context: Context,
    val upgrade: VipUpgrade,
    val vipUpgradeResponses: VipUpgradeResponse,
    val onBuy: ResultCallback<Int>
) :
    FrameLayout(context) {
    /**
     * Inflated with attachToParent true, so the layout is already a child of this view.
     */
    val ff: BuyVipBlockBinding =
        BuyVipBlockBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        updateViews()
    }

    fun updateViews() {
        ff.tvName.text = upgrade.name
        ff.tvOriginalPrice.text =
            String.format("%.2f %s", upgrade.orginalPrice / 100f, vipUpgradeResponses.priceunit)
        ff.tvBalance.text =
            String.format("- %.2f %s", vipUpgradeResponses.balance / 100f, vipUpgradeResponses.priceunit)
        // A balance larger than the price clamps to zero; for example price 9900 with balance
        // 12000 prints 0.00 and passes 0.
        val needMoneyCent = (
            upgrade.orginalPrice - vipUpgradeResponses.balance
        ).coerceAtLeast(0)
        ff.tvPayPrice.text =
            String.format("%.2f %s", needMoneyCent / 100f, vipUpgradeResponses.priceunit)

        // Each call to updateViews replaces the previous listener, so a tap reports the amount
        // from the latest call.
        ff.btnBuy.setOnClickListener {
            onBuy.onResult(needMoneyCent)
        }
    }
}
