/*
 * Copies up to relcount elements of a list, starting at index relfrom, into a new ArrayList.
 */
package app.login

import kotlin.math.min

object ListPager {
    fun <T> copyRange(resList: List<T>?, relfrom: Int, relcount: Int): ArrayList<T> {
        val response = ArrayList<T>()
        if (resList != null) {
            var i = relfrom
            val end = relcount + relfrom
            // Stops at the list's end: starting at 8 with count 5 on a 10-element list copies only
            // indices 8 and 9. A null list, or a start at or past the end, yields an empty list.
            while (i < min(end, resList.size)) {
                response.add(resList[i])
                i++
            }
        }
        return response
    }
}
