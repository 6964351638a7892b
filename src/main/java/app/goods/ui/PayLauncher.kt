/*
 * Declares one call that starts a payment, given a fragment manager and container for its UI, the
 * amount, goods details and a result callback.
 */
package app.goods.ui

import android.util.Pair
import androidx.fragment.app.FragmentManager

interface PayLauncher {
    fun startPay(
        fragmentManager: FragmentManager?,
        containerId: Int,
        userId: String?, needmoney: Long,
        goodsType: String?,
        goodResId: String?, goodsName: String?,
        goodsParam: List<Pair<String, String>>?,
        onPayResult: ResultCallback?
    )
}
