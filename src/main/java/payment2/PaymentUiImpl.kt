/*
 * Starts payment by creating PaymentFragment with the order details and the result callback; the
 * outcome arrives through onPayResult.
 */
package payment2

import android.util.Pair
import androidx.fragment.app.FragmentManager
import app.goods.ui.PayLauncher
import app.goods.ui.ResultCallback

/**
 * The payment UI the Application hands out: opens PaymentFragment for the order, which pays by
 * WeChat Pay or Alipay and reports paid or not through onPayResult.
 */
class PaymentUiImpl : PayLauncher {
    override fun startPay(
        fragmentManager: FragmentManager?,
        containerId: Int,
        userId: String?, needmoney: Long,
        goodsType: String?,
        goodResId: String?, goodsName: String?,
        goodsParam: List<Pair<String, String>>?,
        onPayResult: ResultCallback?
    ) {
        // fragmentManager is asserted non-null, so passing null throws NullPointerException.
        // goodsName, goodResId and goodsType reach newInstance in a different order from this
        // method's parameters.
        PaymentFragment.newInstance(fragmentManager!!, containerId, userId, needmoney, goodsName,
            goodResId, goodsType, goodsParam, onPayResult)
    }
}
