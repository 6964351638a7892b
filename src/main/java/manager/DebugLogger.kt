/*
 * Answers whether a resource is already unpacked and removes it. A single eagerly created instance
 * is shared through getInstance. checkFileExist reads the folders on the calling thread.
 * deleteResource moves the disk work to a background thread and reports back on the main thread.
 */
package manager

import callback.ResultCallback
import com.elrirel.utils.FileUtils
import com.elrirel.utils.ThreadUtils
import layout.ae.goods.data.AECommonResource
import java.io.File

/**
 * The store resources on the device: each downloaded resource unpacks into its own folder, named
 * by its id, under the folder of its type (FileUtils.getResDir).
 */
class DebugLogger private constructor() {

    /** True when a folder named resId with files in it stands under any resource type's folder. */
    fun checkFileExist(resId: String): Boolean {
        // A missing or unreadable root folder gives null here, and so false.
        val types = File(FileUtils.getCommonResDir()).listFiles() ?: return false
        return types.any { type ->
            val dir = File(type, resId)
            // An empty folder counts as absent; only a folder with at least one entry counts.
            dir.isDirectory && (dir.list()?.isNotEmpty() ?: false)
        }
    }

    /**
     * Deletes the resource's downloaded folder off the main thread; onDone gets on the main thread
     * whether the folder is gone.
     */
    fun deleteResource(resource: AECommonResource, onDone: ResultCallback<Boolean>?) {
        ThreadUtils.runInBackground {
            val dir = File(FileUtils.joinDirPath(FileUtils.getResDir(resource.resType), resource.resId))
            FileUtils.deleteDir(dir, true)
            // Success is judged by whether the folder still exists afterwards, not by what the
            // delete call returns.
            val deleted = !dir.exists()
            ThreadUtils.runOnMainThread { onDone?.onResult(deleted) }
        }
    }

    companion object {
        private val instance = DebugLogger()

        @JvmStatic
        fun getInstance(): DebugLogger = instance
    }
}
