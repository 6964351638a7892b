/*
 * Wraps one resource item with an integer state code and an optional listener. The mark methods
 * and setState change the code and, only when it actually changes, post a listener notification
 * through ThreadUtils.post, so repeated calls with the same state notify once. markPaused and
 * reset change the code without notifying anyone. The is methods and hasState are plain
 * comparisons against the current code, and isBusy groups codes 2, 3, 4 and 8. The loader and
 * createdAt fields are carried along without being read here.
 */
package app.goods.ui

import com.elrirel.utils.ThreadUtils
import callback.ResultCallback as Callback
import layout.ae.goods.base.UserBaseResource
import app.gifdrawable.FrameSource

// 代表一个资源项
open class ResourceTask<T: UserBaseResource>(val item: T) {
    var resultMessage : String? = null
        private set
    /**
     * Codes used here: 0 idle (initial and after reset), 2 loading, 3 ready, 4 finished, 9 error
     * and 10 paused; 7, 8, 11 and 12 can only be reached through setState.
     */
    private var state = 0
    var listener : Callback<ResourceTask<T>>? = null
    private var createdAt = System.currentTimeMillis()
    var loader : FrameSource<UserBaseResource>? = null
    fun getState(): Int {
        return state
    }
    fun markLoading() {
        if (state != 2) {
            state = 2
            ThreadUtils.post {
                notifyLoading(this@ResourceTask)
            }
        }
    }

    fun markReady() {
        if (state != 3) {
            state = 3
            ThreadUtils.post {
                notifyReady(this@ResourceTask)
            }
        }
    }

    fun markFinished() {
        if (state != 4) {
            state = 4
            ThreadUtils.post {
                notifyFinished(this@ResourceTask)
            }
        }
    }

    fun markError() {
        if (state != 9) {
            state = 9
            ThreadUtils.post {
                notifyError(this@ResourceTask)
            }
        }
    }

    // 不通知监听者
    fun markPaused() {
        if (state != 10) {
            state = 10
        }
    }

    fun reset(){
        state = 0
    }

    fun isPaused(): Boolean {
        return state == 10
    }

    fun isIdle(): Boolean{
        return state == 0
    }
    fun isReady(): Boolean{
        return state == 3
    }
    fun isFinished(): Boolean{
        return state == 4
    }

    fun isError(): Boolean{
        return state == 9
    }
    fun hasState(status : Int) : Boolean{
        return state == status
    }

    fun isState7(): Boolean {
        return state == 7
    }

    fun isState8(): Boolean {
        return state == 8
    }

    fun isState11(): Boolean {
        return state == 11
    }

    fun isState12(): Boolean {
        return state == 12
    }

    fun isLoading(): Boolean {
        return state == 2
    }

    fun isBusy(): Boolean{
        return isLoading() || isReady() || isFinished() || isState8()
    }

    /**
     * Unlike the mark methods, this captures the listener now, so a listener swapped in before the
     * posted block runs is not the one called, and nothing is posted when none is set.
     */
    fun setState(status : Int){
        if(state != status){
            state = status
            val callback = listener
            if (callback != null) {
                ThreadUtils.post {
                    notifyState(callback, this@ResourceTask)
                }
            }
        }
    }

    fun notifyLoading(task : ResourceTask<T>){
        listener?.onResult(task)
    }
    fun notifyReady(task : ResourceTask<T>){
        listener?.onResult(task)
    }
    fun notifyFinished(task : ResourceTask<T>){
        listener?.onResult(task)
    }
    fun notifyError(task : ResourceTask<T>){
        listener?.onResult(task)
    }

    fun notifyState(callback : Callback<ResourceTask<T>>, task : ResourceTask<T>){
        callback.onResult(task)

    }
}
