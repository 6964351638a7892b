/*
 * Drives the purchase of a paid resource from a bottom-sheet price dialog, through a balance
 * check, to either direct processing or a top-up payment. purchaseResource is the entry point:
 * free items go straight to processPurchase, and otherwise VIP status plus the item's type and
 * editability pick one of four dialogs. The non-VIP dialogs lead to payDifference, which measures
 * the balance against price, and the VIP dialogs lead to payVipDifference, which measures it
 * against vipPrice. When the balance falls short, the shortfall goes to the application's payment
 * UI, and a successful payment retries through purchaseAgain into startResourcePurchase. Prices
 * share one unit with the balance and are divided by 100 only for display.
 */
package app.goods.ui

import android.content.Context
import android.util.Pair
import android.view.Gravity
import androidx.fragment.app.FragmentManager
import app.dialog.LoadingDialog
import app.editor.ToastUtils
import receive.VipRepository
import callback.ResultCallback
import com.elrirel.AppBootstrap
import com.elrirel.R
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYJsonStatusRes
import debug.DebugLogger
import layout.ae.goods.base.UserBaseResource
import layout.ae.goods.data.AECommonResource
import layout.ae.goods.template.AETemplateItem
import layout.useraccount.UserAccountDataLayer
import widget.DialogBuilder

/**
 * Holds no state: every call carries its own context, container id and success callback, so flows
 * for different items share nothing here.
 */
object PurchaseFlow {

        /**
         * Reports true to actionOnSucc at once, with no balance check, payment or server call; it
         * is reached only through the admin button wired by bindAdminUseButton.
         */
        fun completeWithSuccess(item: UserBaseResource, fragmentContainerId: Int, actionOnSucc: ResultCallback<Boolean>) {
                actionOnSucc.onResult(true)
        }

        /**
         * Retry step after a successful top-up: the arguments pass straight through to
         * startResourcePurchase, so the flow still ends in the actionOnSucc the user started with.
         */
        fun purchaseAgain(resource: UserBaseResource, context: Context, fragmentContainerId: Int, actionOnSucc: ResultCallback<Boolean>) {
                startResourcePurchase(resource, context, fragmentContainerId, actionOnSucc)
        }

        /**
         * Non-VIP balance check against the full price. The reply to queryBalance decides the
         * path: a query error still proceeds to processPurchase, an ok reply is compared with
         * price, and a missing or failed reply only dismisses the loading dialog.
         */
        fun payDifference(
                userId: String,
                item: UserBaseResource,
                shareBy: String,
                context: Context,
                fragmentContainerId: Int,
                fragmentManager: FragmentManager,
                actionOnSucc: ResultCallback<Boolean>
        ) {
                item.vipPrice
                val loading = LoadingDialog(context)
                loading.setMessage(LoadingDialog.DEFAULT_MESSAGE)
                // onError runs both the dismiss and processPurchase through
                // ThreadUtils.runOnUiThread, while onSuccess passes only the dismiss to it and
                // does the comparison and payment start on the thread that delivered the reply.
                UserAccountDataLayer.queryBalance(object :
                        VipRepository.ResponseCallback<MyHttpReturnValue<Long>> {
                        override fun onError(statusRes: TYJsonStatusRes) {
                                com.elrirel.utils.ThreadUtils.runOnUiThread{
                                        loading.dismiss()
                                        processPurchase(item, shareBy, context, fragmentContainerId, actionOnSucc)
                                }
                        }

                        override fun onSuccess(balance: MyHttpReturnValue<Long>?) {
                                com.elrirel.utils.ThreadUtils.runOnUiThread {
                                        loading.dismiss()
                                }
                                // A null reply or one that is not ok ends the flow here, and
                                // actionOnSucc is not called on this path.
                                if (balance?.isOk() == true) {
                                        // Balance is already in cents, no need to multiply by 100

                                        if (balance.value >= item.price) {
                                                // The balance covers the full price, so no payment
                                                // UI is opened; showSucDlg keeps its default of
                                                // true, so this path gets the success toast.
                                                processPurchase(item, shareBy, context, fragmentContainerId, actionOnSucc)
                                        }
                                        else if (false
                                                && balance.value >= item.vipPrice
                                        ) {

                                                processPurchase(
                                                        item,
                                                        shareBy,
                                                        context,
                                                        fragmentContainerId,
                                                        actionOnSucc
                                                )
                                        }
                                        //补足金额购买
                                        else {
                                                val rmb = if (false)
                                                        item.vipPrice
                                                else
                                                        item.price

                                                // The shortfall is in the same unit as the balance:
                                                // a price of 1200 and a balance of 500 give 700, the
                                                // amount handed to startPay; the > 0 check keeps a
                                                // zero or negative difference away from the payment
                                                // UI.
                                                val remindAmount = rmb - balance.value
                                                if (remindAmount > 0) {
                                                        // Key/value pairs sent to the payment UI: "whoshare"
                                                        // always carries shareBy, and common resources add
                                                        // "restype" below.
                                                        val extraInfo = ArrayList<Pair<String, String>>()
                                                        extraInfo.add(
                                                                Pair(
                                                                        "whoshare", shareBy
                                                                )
                                                        )
                                                        // Only two item types can top up: templates pay as
                                                        // "aetemplate", common resources as "commonres",
                                                        // both keyed by resId and titled by title. Any other
                                                        // UserBaseResource subtype opens no payment UI and
                                                        // never calls actionOnSucc. The application object
                                                        // must implement PaymentUiProvider, or the cast
                                                        // throws ClassCastException.
                                                        if (item is AETemplateItem) {
                                                                (AppBootstrap.getApplication() as PaymentUiProvider).providePaymentUI()
                                                                        .startPay(
                                                                                fragmentManager,
                                                                                fragmentContainerId,
                                                                                userId,
                                                                                remindAmount,
                                                                                "aetemplate",
                                                                                item.resId,
                                                                                item.title,
                                                                                extraInfo,
                                                                                object :
                                                                                        app.goods.ui.ResultCallback {
                                                                                        override fun onResult(
                                                                                                suc: Boolean
                                                                                        ) {
                                                                                                // With suc false nothing happens and the user is
                                                                                                // left where the payment UI returned them; only
                                                                                                // success retries the purchase.
                                                                                                if (suc) {
                                                                                                        purchaseAgain(item, context, fragmentContainerId, actionOnSucc)
                                                                                                }
                                                                                        }
                                                                                })
                                                        } else if (item is AECommonResource) {
                                                                // restype is added only in this branch, so template
                                                                // payments carry just the whoshare pair.
                                                                extraInfo.add(
                                                                        Pair(
                                                                                "restype",
                                                                                item.resType
                                                                        )
                                                                )
                                                                (AppBootstrap.getApplication() as PaymentUiProvider).providePaymentUI()
                                                                        .startPay(
                                                                                fragmentManager,
                                                                                fragmentContainerId,
                                                                                userId,
                                                                                remindAmount,
                                                                                "commonres",
                                                                                item.resId,
                                                                                item.title,
                                                                                extraInfo,
                                                                                object :
                                                                                        app.goods.ui.ResultCallback {
                                                                                        override fun onResult(
                                                                                                suc: Boolean
                                                                                        ) {
                                                                                                // Same retry as the template branch: success
                                                                                                // re-enters startResourcePurchase with the original
                                                                                                // callback.
                                                                                                if (suc) {
                                                                                                        purchaseAgain(item, context, fragmentContainerId, actionOnSucc)
                                                                                                }
                                                                                        }
                                                                                })
                                                        }
                                                }
                                        }
                                }
                        }
                })
        }

        /**
         * VIP counterpart of payDifference: the threshold and the shortfall use vipPrice instead
         * of price, while the thread handling, error path and payment branches match.
         */
        fun payVipDifference(
                userId: String,
                item: UserBaseResource,
                shareBy: String,
                context: Context,
                fragmentContainerId: Int,
                fragmentManager: FragmentManager,
                actionOnSucc: ResultCallback<Boolean>
        ) {
                // A vipPrice of zero or less skips the balance query and the loading dialog
                // entirely.
                if (item.vipPrice <= 0) {
                        processPurchase(item, shareBy, context, fragmentContainerId, actionOnSucc)
                        return
                }

                val loading = LoadingDialog(context)
                loading.setMessage(LoadingDialog.DEFAULT_MESSAGE)
                UserAccountDataLayer.queryBalance(object :
                        VipRepository.ResponseCallback<MyHttpReturnValue<Long>> {
                        override fun onError(statusRes: TYJsonStatusRes) {
                                // As in payDifference, a failed balance query still proceeds to
                                // processPurchase on the UI thread.
                                com.elrirel.utils.ThreadUtils.runOnUiThread{
                                        loading.dismiss()
                                        processPurchase(item, shareBy, context, fragmentContainerId, actionOnSucc)
                                }
                        }

                        override fun onSuccess(balance: MyHttpReturnValue<Long>?) {
                                com.elrirel.utils.ThreadUtils.runOnUiThread {
                                        loading.dismiss()
                                }
                                // A null or failed reply ends the flow after the dismiss, with no
                                // toast and no callback.
                                if (balance?.isOk() == true) {
                                        // Balance is already in cents, no need to multiply by 100
                                        if (balance.value >= item.vipPrice) {
                                                processPurchase(item, shareBy, context, fragmentContainerId, actionOnSucc)
                                                // The return keeps the shortfall code below from
                                                // running after processPurchase; there the
                                                // difference would be zero or negative and the > 0
                                                // check would skip it anyway.
                                                return
                                        }
                                        // vipPrice 800 and balance 300 give a top-up of 500;
                                        // because the balance is below vipPrice at this point, the
                                        // difference is positive.
                                        val remindAmount = item.vipPrice - balance.value
                                        if (remindAmount > 0) {
                                                // Same extras as the non-VIP path: "whoshare" for
                                                // every item, plus "restype" for common resources.
                                                val extraInfo = ArrayList<Pair<String, String>>()
                                                extraInfo.add(
                                                        Pair(
                                                                "whoshare", shareBy
                                                        )
                                                )
                                                // Template and common-resource top-ups differ only
                                                // in the type string and the extra restype pair;
                                                // other resource types start no payment.
                                                if (item is AETemplateItem) {
                                                        (AppBootstrap.getApplication() as PaymentUiProvider).providePaymentUI()
                                                                .startPay(
                                                                        fragmentManager,
                                                                        fragmentContainerId,
                                                                        userId,
                                                                        remindAmount,
                                                                        "aetemplate",
                                                                        item.resId,
                                                                        item.title,
                                                                        extraInfo,
                                                                        object :
                                                                                app.goods.ui.ResultCallback {
                                                                                override fun onResult(
                                                                                        suc: Boolean
                                                                                ) {
                                                                                        if (suc) {
                                                                                                purchaseAgain(item, context, fragmentContainerId, actionOnSucc)
                                                                                        }
                                                                                }
                                                                        })
                                                } else if (item is AECommonResource) {
                                                        extraInfo.add(
                                                                Pair(
                                                                        "restype",
                                                                        item.resType
                                                                )
                                                        )
                                                        (AppBootstrap.getApplication() as PaymentUiProvider).providePaymentUI()
                                                                .startPay(
                                                                        fragmentManager,
                                                                        fragmentContainerId,
                                                                        userId,
                                                                        remindAmount,
                                                                        "commonres",
                                                                        item.resId,
                                                                        item.title,
                                                                        extraInfo,
                                                                        object :
                                                                                app.goods.ui.ResultCallback {
                                                                                override fun onResult(
                                                                                        suc: Boolean
                                                                                ) {
                                                                                        // Success after the VIP top-up also goes through
                                                                                        // purchaseAgain, so both price paths end in
                                                                                        // startResourcePurchase.
                                                                                        if (suc) {
                                                                                                purchaseAgain(
                                                                                                        item,
                                                                                                        context,
                                                                                                        fragmentContainerId,
                                                                                                        actionOnSucc
                                                                                                )
                                                                                        }
                                                                                }
                                                                        })
                                                }
                                        }
                                }
                        }
                })
        }

        /**
         * Direct purchase step used when no top-up is needed, or when a balance query fails.
         * showSucDlg only controls the success toast; purchaseResource passes false for free
         * items, while the dialog flows keep the default true.
         */
        fun processPurchase(item: UserBaseResource, shareBy: String, context: Context, fragmentContainerId: Int, actionOnSucc: ResultCallback<Boolean>, showSucDlg: Boolean = true) {
                val loading = LoadingDialog(context)
                loading.setMessage(LoadingDialog.DEFAULT_MESSAGE)
                loading.show()

                // On an ok reply this callback dismisses the loading dialog, shows the succeedbuy
                // toast when showSucDlg is set and posts actionOnSucc(false) through
                // ThreadUtils.post; on a failed reply the toast text is the reply's toString. A
                // paid success reports false, while completeWithSuccess reports true.
                val myCallBack: ResultCallback<MyHttpReturnValue<*>> =
                        object : ResultCallback<MyHttpReturnValue<*>> {
                                override fun onResult(value: MyHttpReturnValue<*>) {
                                        loading.dismiss()
                                        if (value.isOk()) {
                                                if (showSucDlg)
                                                        ToastUtils.showShortRes(
                                                                context, R.string.succeedbuy
                                                        )
                                                com.elrirel.utils.ThreadUtils.post{
                                                        actionOnSucc.onResult(
                                                                false
                                                        )
                                                }
                                        } else {
                                                ToastUtils.showShortText(
                                                        context,
                                                        value.toString()
                                                )
                                        }
                                }
                        }
                if (item is AECommonResource) {
                        DebugLogger.trace();
                }
        }

        /**
         * Adds the admin shortcut to an already built dialog: a tap on use_for_admin dismisses the
         * dialog and reports success through completeWithSuccess, skipping the balance and
         * payment. Only the two VIP dialogs call this, and they do so before show().
         */
        fun bindAdminUseButton(
                item: UserBaseResource,
                dialog: DialogBuilder,
                fragmentContainerId: Int,
                fragmentManager: FragmentManager,
                actionOnSucc: ResultCallback<Boolean>
        ) {
                dialog.setOnClick(
                        { view, lDialog ->
                                dialog.dismiss()
                                completeWithSuccess(item, fragmentContainerId, actionOnSucc)
                        }, R.id.use_for_admin
                )
        }

        /**
         * Purchase attempt reached after a top-up through purchaseAgain. It shows its own loading
         * dialog, independent of the one from the balance check.
         */
        fun startResourcePurchase(
                item: UserBaseResource,
                context: Context,
                fragmentContainerId: Int,
                actionOnSucc: ResultCallback<Boolean>
        ) {
                val loading = LoadingDialog(context)
                loading.setMessage(LoadingDialog.DEFAULT_MESSAGE)
                loading.show()
                val callBack: ResultCallback<MyHttpReturnValue<*>?> =
                        object : ResultCallback<MyHttpReturnValue<*>?> {
                                // Three outcomes: a null reply gives the generic failedtobuy
                                // toast, a failed reply shows its own toString, and an ok reply
                                // always shows succeedbuy, since there is no showSucDlg switch
                                // here, then posts actionOnSucc(false).
                                override fun onResult(value: MyHttpReturnValue<*>?) {
                                        loading.dismiss()
                                        if (value != null) {
                                                if (value.isOk()) {
                                                        ToastUtils.showShortRes(
                                                                context, R.string.succeedbuy
                                                        )
                                                        com.elrirel.utils.ThreadUtils.post{
                                                                actionOnSucc.onResult(
                                                                        false
                                                                )
                                                        }
                                                } else {
                                                        ToastUtils.showShortText(
                                                                context, value.toString()
                                                        )
                                                }
                                        } else {
                                                ToastUtils.showShortRes(
                                                        context, R.string.failedtobuy
                                                )
                                        }
                                }
                        }

                if (item is AETemplateItem) {
                        DebugLogger.trace();
                }
                else if (item is AECommonResource) {
                        DebugLogger.trace();
                }
        }


        /**
         * Entry point, and the order of checks matters. A price of zero or less wins first, so a
         * free item never shows a dialog, even to non-VIPs; next, a VIP facing a vipPrice of zero
         * or less also skips the dialog. Both shortcuts pass showSucDlg false. Example: price 0
         * goes to processPurchase; price 990 with vipPrice 0 goes to processPurchase for a VIP,
         * but a non-VIP gets a dialog showing 9.90.
         */
        fun purchaseResource(
                userId: String,
                item: UserBaseResource,
                shareBy: String,
                currentIsVip: Boolean,
                context: Context,
                fragmentContainerId: Int,
                fragmentManager: FragmentManager,
                actionOnSucc: ResultCallback<Boolean>
        ) {
                if (item.price <= 0) {
                        processPurchase(item, shareBy, context, fragmentContainerId, actionOnSucc, false)
                        return
                }

                if (item.vipPrice <= 0 && currentIsVip) {
                        processPurchase(item, shareBy, context, fragmentContainerId, actionOnSucc, false)
                        return
                }

                // Only an AETemplateItem can get an editable layout; every other resource type is
                // treated as noneditable and sees the noneditable dialogs.
                if (currentIsVip) {
                        if (item is AETemplateItem) {
                                // An editable template gets showVipDialog, the only dialog that
                                // also receives currentIsVip.
                                if (!item.nonEditableProj)
                                        showVipDialog(
                                                userId,
                                                item,
                                                shareBy,
                                                currentIsVip,
                                                context,
                                                fragmentContainerId,
                                                fragmentManager,
                                                actionOnSucc
                                        )
                                else
                                        showVipNoneditableDialog(
                                                userId,
                                                item,
                                                shareBy,
                                                context,
                                                fragmentContainerId,
                                                fragmentManager,
                                                actionOnSucc
                                        )
                        } else {
                                showVipNoneditableDialog(
                                        userId,
                                        item,
                                        shareBy,
                                        context,
                                        fragmentContainerId,
                                        fragmentManager,
                                        actionOnSucc
                                )
                        }
                } else {
                        // Non-VIP side of the same choice: editable templates get
                        // showNonVipDialog, and noneditable templates and all other types get
                        // showNonVipNoneditableDialog.
                        if (item is AETemplateItem) {
                                if (!item.nonEditableProj)
                                        showNonVipDialog(
                                                userId,
                                                item,
                                                shareBy,
                                                context,
                                                fragmentContainerId,
                                                fragmentManager,
                                                actionOnSucc
                                        )
                                else
                                        showNonVipNoneditableDialog(
                                                userId,
                                                item,
                                                shareBy,
                                                context,
                                                fragmentContainerId,
                                                fragmentManager,
                                                actionOnSucc
                                        )
                        } else {
                                showNonVipNoneditableDialog(
                                        userId,
                                        item,
                                        shareBy,
                                        context,
                                        fragmentContainerId,
                                        fragmentManager,
                                        actionOnSucc
                                )
                        }
                }
        }

        /**
         * Non-VIP sheet for editable templates: it shows only the full price, hides the VIP price
         * line, and its buy button leads to payDifference, never the VIP path.
         */
        fun showNonVipDialog(
                userId: String,
                item: UserBaseResource,
                shareBy: String,
                context: Context,
                fragmentContainerId: Int,
                fragmentManager: FragmentManager,
                actionOnSucc: ResultCallback<Boolean>
        ) {
                // The label is followed by the price divided by 100 to two places, so a price of
                // 1990 shows as 19.90; String.format without a Locale uses the default locale, so
                // the decimal separator follows the device settings.
                val rmb = context.getString(R.string.buy_for_nonvip) + java.lang.String.format(
                        "%.2f",
                        item.price / 100f
                )
                val dialog = DialogBuilder.create(context, R.layout.nonvip_buy_editable_res)
                // The click handler dismisses this sheet before payDifference starts the balance
                // query, so the price sheet is gone once the purchase begins.
                dialog.gravity(Gravity.BOTTOM)
                        .dimAmount(0.5f)
                        .cancelButton(R.id.cancel)
                        .widthRatio(1.0)
                        .setText(R.id.buy_for_non_vip_text, rmb)
                        .setVisible(R.id.buy_for_vip_text, false)
                        .animation("bottom")
                        .setOnClick(
                                { view, lDialog ->
                                        dialog.dismiss()
                                        payDifference(
                                                userId,
                                                item,
                                                shareBy,
                                                context,
                                                fragmentContainerId,
                                                fragmentManager,
                                                actionOnSucc
                                        )
                                }, R.id.buy_for_non_vip
                        )
                dialog.show()
        }

        /**
         * Same flow as showNonVipDialog on the noneditable layout; it is also the non-VIP dialog
         * for every resource type that is not a template.
         */
        fun showNonVipNoneditableDialog(
                userId: String,
                item: UserBaseResource,
                shareBy: String,
                context: Context,
                fragmentContainerId: Int,
                fragmentManager: FragmentManager,
                actionOnSucc: ResultCallback<Boolean>
        ) {
                val rmb = context.getString(R.string.buy_for_nonvip) + java.lang.String.format(
                        "%.2f",
                        item.price / 100f
                )
                val vip = java.lang.String.format("%.2f", item.vipPrice / 100f)
                val dialog = DialogBuilder.create(context, R.layout.nonvip_buy_noneditable_res)
                // reminder_proj is visible only when the item is an AETemplateItem, which on this
                // path means a noneditable template.
                dialog.gravity(Gravity.BOTTOM)
                        .dimAmount(0.5f)
                        .cancelButton(R.id.cancel)
                        .widthRatio(1.0)
                        .setVisible(R.id.reminder_proj, item is AETemplateItem)
                        .setText(R.id.buy_for_non_vip_text, rmb)
                        .setVisible(R.id.buy_for_vip_text, false)
                        .animation("bottom")
                        .setOnClick(
                                { view, lDialog ->
                                        dialog.dismiss()
                                        payDifference(
                                                userId,
                                                item,
                                                shareBy,
                                                context,
                                                fragmentContainerId,
                                                fragmentManager,
                                                actionOnSucc
                                        )
                                }, R.id.buy_for_non_vip
                        )
                dialog.show()
        }

        /**
         * VIP sheet for editable templates: it shows only the VIP price, buys through
         * payVipDifference, and also carries the admin use button.
         */
        fun showVipDialog(
                userId: String,
                item: UserBaseResource,
                shareBy: String,
                currentIsVip: Boolean,
                context: Context,
                fragmentContainerId: Int,
                fragmentManager: FragmentManager,
                actionOnSucc: ResultCallback<Boolean>
        ) {
                // vipPrice 500 formats as 5.00 and is appended to the buy_for_vip label, with the
                // same default-locale formatting as the non-VIP sheets.
                val rmb = java.lang.String.format("%.2f", item.vipPrice / 100f)
                val vip = context.getString(R.string.buy_for_vip) + rmb
                val dialog = DialogBuilder.create(context, R.layout.admin_buy_res_price_dialog)
                dialog.gravity(Gravity.BOTTOM)
                        .dimAmount(0.5f)
                        .cancelButton(R.id.cancel)
                        .widthRatio(1.0)
                        .setText(R.id.buy_for_vip_text, vip)
                        .animation("bottom")
                        .setOnClick(
                                { view, lDialog ->
                                        dialog.dismiss()
                                        payVipDifference(
                                                userId,
                                                item,
                                                shareBy,
                                                context,
                                                fragmentContainerId,
                                                fragmentManager,
                                                actionOnSucc
                                        )
                                }, R.id.buy_for_vip
                        )
                // The admin shortcut is wired after the builder chain and before show(), so both
                // buttons respond as soon as the sheet appears.
                bindAdminUseButton(item, dialog, fragmentContainerId, fragmentManager, actionOnSucc)
                dialog.show()
        }

        /**
         * VIP sheet for noneditable templates and for all non-template resources; it behaves like
         * showVipDialog, plus a reminder_proj line shown only for templates.
         */
        fun showVipNoneditableDialog(
                userId: String,
                item: UserBaseResource,
                shareBy: String,
                context: Context,
                fragmentContainerId: Int,
                fragmentManager: FragmentManager,
                actionOnSucc: ResultCallback<Boolean>
        ) {
                val rmb = java.lang.String.format("%.2f", item.vipPrice / 100f)
                val vip = context.getString(R.string.buy_for_vip) + rmb
                // The buy button goes through payVipDifference, so the check and any top-up use
                // vipPrice, the same amount this sheet displays.
                val dialog = DialogBuilder.create(context, R.layout.admin_buy_nonedtiable_res_price_dialog)
                dialog.gravity(Gravity.BOTTOM)
                        .dimAmount(0.5f)
                        .cancelButton(R.id.cancel)
                        .widthRatio(1.0)
                        .setVisible(R.id.reminder_proj, item is AETemplateItem)
                        .setText(R.id.buy_for_vip_text, vip)
                        .animation("bottom")
                        .setOnClick(
                                { view, lDialog ->
                                        dialog.dismiss()
                                        payVipDifference(
                                                userId,
                                                item,
                                                shareBy,
                                                context,
                                                fragmentContainerId,
                                                fragmentManager,
                                                actionOnSucc
                                        )
                                }, R.id.buy_for_vip
                        )
                // As in showVipDialog, the admin shortcut is added before show().
                bindAdminUseButton(item, dialog, fragmentContainerId, fragmentManager, actionOnSucc)
                dialog.show()
        }
}
