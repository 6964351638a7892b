/*
 * Holds one default Gson, built on first use and shared by every caller.
 */
package analytics

import com.google.gson.Gson

/** The one Gson that writes analytics payloads. */
object GsonProvider {
    private val gson = Gson()

    fun gson(): Gson = gson
}
