/*
 * Shows the price breakdown for upgrading VIP: the full price, the upgrade discount, the balance
 * deduction and the amount left to pay, all converted from cents. When the buy button is tapped,
 * it passes that remainder to onBuy.
 */
package layout.user

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import callback.ResultCallback
import layout.user.goods.VipUpgrade
import layout.user.goods.VipUpgradeResponse
import ui.binding.UpgradeVipBlockBinding

class UpgradeVipBlockUI(
    context: Context,
    val upgrade: VipUpgrade,
    val vipUpgradeResponses: VipUpgradeResponse,
    val onBuy: ResultCallback<Int>
) :
    FrameLayout(context) {
    val ff: UpgradeVipBlockBinding =
        UpgradeVipBlockBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        updateViews()
    }

    fun updateViews() {
        ff.tvName.text = upgrade.name
        ff.tvOriginalPrice.text =
            String.format(
                "%.2f %s",
                upgrade.orginalPrice / 100f,
                vipUpgradeResponses.priceunit
            )
        // The discount is the gap between the original price and the upgrade price; for example
        // 19900 and 12900 print "- 70.00".
        ff.tvUpgradeDiscount.text = String.format(
            "- %.2f %s",
            (upgrade.orginalPrice - upgrade.upgradePrice) / 100f,
            vipUpgradeResponses.priceunit
        )
        ff.tvBalance.text =
            String.format("- %.2f %s", vipUpgradeResponses.balance / 100f, vipUpgradeResponses.priceunit)
        // Only upgradePrice is charged against the balance; for example upgrade price 12900 with
        // balance 5000 gives 7900, and a balance above the price gives 0.
        val needMoneyCent =
            (
                upgrade.upgradePrice - vipUpgradeResponses.balance
            ).coerceAtLeast(0)
        ff.tvPayPrice.text =
            String.format("%.2f %s", needMoneyCent / 100f, vipUpgradeResponses.priceunit)

        // Each call to updateViews replaces the previous listener, so onBuy receives the amount
        // from the latest call.
        ff.btnBuy.setOnClickListener {
            onBuy.onResult(needMoneyCent)
        }
    }
}
