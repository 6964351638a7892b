package app.goods.list

import android.content.Context
import app.dialog.LoadingDialog
import app.editor.ToastUtils
import app.gifdrawable.ProgressListener
import app.resource.ResourceFiles
import app.server.ResourceServer
import com.elrirel.utils.AppLog
import com.elrirel.utils.TaskRunner
import layout.ae.goods.data.AECommonResource

class DownloadCallback(
    private val dialog: LoadingDialog, private val isAdmin: Boolean, private val item: AECommonResource,
    private val context: Context
) : ProgressListener {
    override fun onComplete() {
        dialog.dismiss()
        // Only admin downloads turn the resource into a new template and notify listeners that
        // resources of that type changed.
        if (isAdmin) {
            TaskRunner.runAsync { runAfterDownload(item) }
        }
    }

    override fun onProgress(curr: Long, total: Long) {
        // The value is a percentage, for example 512 of 2048 bytes gives 25; a total of zero or
        // less (a reply without its length) shows none.
        dialog.setProgress(if (total > 0) (curr * 100 / total).toInt() else 0)
    }

    override fun onError(error: String) {
        dialog.dismiss()
        // 提示语
        ToastUtils.showShortText(context, error)
        AppLog.error(TAG, "failed to download uri:" + item.dataUri + "," + error)
    }

    /**
     * 下载完成后的列表文件触发一次
     */
    private fun runAfterDownload(newitem: AECommonResource) {
        ResourceFiles.makeNewTemplate(newitem)
        ResourceServer.getInstance().notifyResourceChanged(newitem.resType)
    }

    override fun onBegin() {
        // Called from the download's background thread: the dialog is shown on the UI thread.
        TaskRunner.runOnUi { dialog.show() }
    }
}
