/*
 * Holds hit and miss counts by category for one thread, named after that thread, and formats them
 * as hit-rate lines. toString locks hitCounts, so writers that lock it too can't change it
 * mid-report; reset and setLabel do nothing.
 */
package app.lorrelin

import com.airbnb.lottie.model.MutablePair

class TraceSection(val name:String) {
    val tag = perfTag
    fun reset() {

    }
    //  hit count hash map
    val hitCounts = hashMapOf<String, MutablePair<Int,Int>>()
    val events = arrayListOf<Any>()
    fun setLabel(name: String) {

    }

    override fun toString(): String {
        val statBuilder = StringBuilder()
        synchronized(hitCounts) {
            if (hitCounts.size>0) {
                for (entry in hitCounts) {
                    val category = entry.key
                    //root stats
                    if (category == name) {
                        statBuilder.append("${name} stat,")
                    } else {
                        statBuilder.append("${name}.${category} stat,")
                    }
                    val hits = entry.value.first!!
                    val miss = entry.value.second!!
                    // E.g. 3 hits and 1 miss give 75.0; the Float divisor keeps the fraction, and
                    // 0 hits with 0 misses gives NaN.
                    val hitrate = 100 * hits / (hits + miss).toFloat()
                    statBuilder.append(String.format("hitrate:%.1f%%", hitrate))
                    val total = entry.value.first!! + entry.value.second!!
                    statBuilder.append(",totalcount:" + total + ",totalMiss:" + entry.value.second)
                    statBuilder.append('\n')
                }
            }
        }
        return statBuilder.toString()
    }
}
