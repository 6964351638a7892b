/*
 * Single-method listener that is handed one string per query.
 */
package app.goods.ui

interface QueryCallback {
    /**
     * 交易结果查询
     */
    fun onQuery(curquer: String)
}
