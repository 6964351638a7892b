/*
 * Turns counts into short display strings. Values under 1000 print in full. Larger values are cut
 * down to thousands, or to ten-thousands when the locale is Chinese and the value is at least
 * 10000, with the unit taken from string resources. formatBuyUserCount labels the buyer count and
 * falls back to the hot value when there are no buyers.
 */
package app.goods.ui

import android.content.Context
import app.language.LocaleHelper
import com.elrirel.R
import layout.ae.goods.base.UserBaseResource

object GoodsCountFormatter {
    fun formatCount(context: Context, count: Int, emptyIfZero:Boolean = true): String {
        return formatCountLong(context, count.toLong(), emptyIfZero)
    }

    fun formatCountLong(context: Context,count: Long, emptyIfZero:Boolean = true): String {
        // Zero and negative counts give "" by default, or "0" when emptyIfZero is false.
        if(count < 1) {
            if(emptyIfZero)
                return ""
            return "0"
        }
        if(count < 1000) {
            return String.format("%s", count.toString())
        }
        val k: Long
        if (LocaleHelper.isChinese(context) && count >= 10000) {
            // Integer division truncates. For example, 25999 in a Chinese locale gives 2 plus
            // goods_wan, while elsewhere 25999/1000 gives 25 plus goods_thousand.
            k = count/10000
            return String.format("%s", "${k}${context.getString(R.string.goods_wan)}")
        }
        k = count/1000
        return String.format("%s", "${k}${context.getString(R.string.goods_thousand)}")
    }

    fun formatBuyUserCount(context: Context, goods: UserBaseResource):String {
        // With buyUserCount below 1, the hot-value label is returned instead, and that is empty
        // when useHotValue is also below 1.
        if(goods.buyUserCount < 1) {
            return formatHotValue(context, goods)
        }
        val usestr = context.getString(R.string.goods_usecount)
        if(goods.buyUserCount < 1000) {
            return "${usestr}:${goods.buyUserCount}"
        }
        else {
            if(LocaleHelper.isChinese(context) && goods.buyUserCount >= 10000) {
                return "${usestr}:${goods.buyUserCount/10000}${context.getString(R.string.goods_wan)}"
            }
            return "${usestr}:${goods.buyUserCount/1000}${context.getString(R.string.goods_thousand)}"
        }
    }

    /**
     * For example, useHotValue 850 gives hot:850, and 1500 gives hot:1 plus goods_thousand in any
     * locale.
     */
    private fun formatHotValue(context: Context, goods: UserBaseResource): String {
        if(goods.useHotValue < 1) {
            return ""
        }
        val hotstr = context.getString(R.string.hot)
        if(goods.useHotValue < 1000) {
            return "${hotstr}:${goods.useHotValue}"
        }
        else {
            if(LocaleHelper.isChinese(context) && goods.useHotValue >= 10000) {
                return "${hotstr}:${goods.useHotValue/10000}${context.getString(R.string.goods_wan)}"
            }
            return "${hotstr}:${goods.useHotValue/1000}${context.getString(R.string.goods_thousand)}"
        }

    }
}
