/*
 * Keeps image callbacks in lists keyed by id, locking the map itself so adds and removes from
 * several threads don't interleave.
 */
package app.lorrelin

import callback.ImageCallback
import com.elrirel.utils.AppLog

object ListenerRegistry{
    private val listeners= hashMapOf<String, MutableList<ImageCallback<Any>>>()

    fun <T> addListener(id:String, allowdup:Boolean,callback:ImageCallback<T>):ImageCallback<T>{
        synchronized(listeners){
            val list = listeners[id] ?: run {
                ArrayList<ImageCallback<Any>>().also{listeners[id] = it}
            }
            //new report,preserve newest listener only
            if (!allowdup) {
                list?.clear()
            }
            // The unchecked cast lets callbacks of any type share one map; the same callback is
            // returned to the caller.
            list.add(callback  as ImageCallback<Any>)
        }
        return callback
    }

    fun removeListener(id: String) : Boolean {
        return synchronized(listeners) {
            // Drops every callback under the id at once; a false result and a log line mean none
            // were registered.
            listeners.remove(id).also {
                if (it==null) AppLog.log(tag, "failed to unregister listener:${id}")
            }
        }!=null
    }
}
