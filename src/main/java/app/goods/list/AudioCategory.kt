/*
 * Holds the fixed category strings that list code compares with ==; each of the eleven getters
 * returns one private constant, and all eleven values differ.
 */
package app.goods.list

object AudioCategory {
    fun getFavCata(): String {
        return favCata
    }

    fun getReviewCata(): String {
        return reviewCataName
    }

    fun getBoughtCata(): String {
        return reviewCata
    }

    fun getUserPubResCata(): String {
        return userPubResCata
    }

    fun getRecentCata(): String {
        return recentCata
    }

    fun getCataStr(): String {
        return cataStr
    }

    fun getSellCata(): String {
        return localCata
    }

    fun getLocalCata(): String {
        return boughtCata
    }

    fun getUnderViewCata(): String {
        return underViewCata
    }

    fun getRejectCata(): String {
        return rejectCata
    }

    fun getImportCata(): String {
        return importCata
    }

    /**
     * Getter and field names do not line up: getBoughtCata returns this "Bought" field,
     * getLocalCata returns the "Local" one, getSellCata returns "Sell", and getReviewCata returns
     * "Remiview".
     */
    private val reviewCata: String = "Bought"
    private val boughtCata:String = "Local"
    private val underViewCata:String = "UnderView"
    private val rejectCata:String = "Reject"

    private val reviewCataName: String = "Remiview"
    private val localCata:String = "Sell"
    private val favCata:String = "Fav"
    private val cataStr:String = "CataStr"
    private val importCata:String = "Import"
    private val recentCata:String = "Recent"
    private val userPubResCata:String = "UserPubRes"


}
