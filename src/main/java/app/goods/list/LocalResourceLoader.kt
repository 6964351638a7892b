/*
 * Scans a type's resource folders and turns each folder's record, parsed with Gson, into a
 * ResourceItemUi that keeps the folder path.
 */
package app.goods.list

import app.goods.ui.BaseResourceFragment
import app.resource.ResourceFiles
import callback.ResultCallback
import com.elrirel.AppBootstrap
import com.elrirel.utils.AppLog
import com.elrirel.utils.FileUtils
import com.elrirel.utils.ThreadUtils
import com.google.gson.Gson
import layout.ae.goods.data.AECommonResource
import java.io.File

/**
 * The user's own (local) resources of a type: the folders under FileUtils.getLocalResDir(resType)
 * that hold a resource record (ResourceFiles.RES_INFO_FILE), newest first.
 */
object LocalResourceLoader {

    /** Reads one page (from, count) off the main thread; the page arrives on the main thread. */
    @JvmStatic
    fun loadLocalList(forceRefresh: Boolean, resType: String, from: Int, count: Int,
                      onLoad: ResultCallback<List<BaseResourceFragment<AECommonResource>>>) {
        ThreadUtils.runInBackground {
            // A missing or unlistable directory makes listFiles return null, which becomes an
            // empty list and so an empty page.
            val folders = File(FileUtils.getLocalResDir(resType)).listFiles { f -> File(f, ResourceFiles.RES_INFO_FILE).isFile }
                ?.sortedByDescending { it.lastModified() } ?: emptyList()
            val page = ArrayList<BaseResourceFragment<AECommonResource>>()
            // from and count must not be negative, since drop and take throw on negative values;
            // e.g. 25 folders with from 20 and count 10 give the last 5.
            for (folder in folders.drop(from).take(count)) {
                try {
                    val res = Gson().fromJson(File(folder, ResourceFiles.RES_INFO_FILE).readText(), AECommonResource::class.java)
                    page.add(ResourceItemUi(AppBootstrap.getApplication(), res, folder.absolutePath))
                } catch (e: Exception) {
                    AppLog.error("LocalResourceLoader", "unreadable resource record in " + folder + ": " + e)
                }
            }
            ThreadUtils.runOnMainThread { onLoad.onResult(page) }
        }
    }
}
