/*
 * Adds reload to ResourceTask: reload cancels any unfinished load through the cache flag, then
 * calls reset. The cache flag must be assigned before reload runs.
 */
package app.goods.ui

import callback.ResultCallback
import com.elrirel.utils.CancelFlag
import layout.ae.goods.base.UserBaseResource

/**
 * 可重新加载的资源任务基类。
 */
abstract class BaseResourceFragment<T : UserBaseResource> protected constructor(item: T) :
    ResourceTask<T>(item) {
    /**
     * 取消当前加载并重置，子类可重载此方法。
     */
    open fun reload() {
        cache.cancel()
        reset()
    }

    /** 接口或者load的回调。  */
    var loadCallback: ResultCallback<ResourceTask<T>>? = null

    /** 用于取消未完成的加载。  */
    lateinit var cache: CancelFlag
}
