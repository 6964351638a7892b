/*
 * A Serializable holder with a sale count and an on-sale count for stickers, audio, video and
 * fonts; every count starts at zero and isVip at false.
 */
package layout.ae.goods.modes

import java.io.Serializable

/**
 * What the server tells about a user's public page: whether the user is a VIP, and for each kind
 * of resource how many the user has on sale and how many were sold.
 */
class UserPublicAllInfo : Serializable {
    var isVip: Boolean = false
    var totalStickerSaleCount: Long = 0
    var totalOnSellStickerCount: Long = 0
    var totalAudioSaleCount: Long = 0
    var totalOnSellAudioCount: Long = 0
    var totalVideoSaleCount: Long = 0
    var totalOnSellVideoCount: Long = 0
    var totalFontSaleCount: Long = 0
    var totalOnSellFontCount: Long = 0
}
