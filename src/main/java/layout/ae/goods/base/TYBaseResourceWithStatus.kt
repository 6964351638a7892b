/*
 * Adds a review status string, starting as WaitReview, and a rejection reason.
 */
package layout.ae.goods.base

open class TYBaseResourceWithStatus : TYBaseResourceWithCataAndTag() {

    /**
     * 状态，被拒绝原因
     */

    //审核状态，默认为待审核WaitReview
    var status: String = "WaitReview"

    //被拒绝的原因，可为空
    var reason: String = ""

}
