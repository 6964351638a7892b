/*
 * Buys or unlocks a resource and stores it in a folder named by its type and id. checkUserThenRun
 * first makes sure a user is logged in. startPurchaseFlow then asks ResourceServer for the
 * resource's password: an empty answer sends the user through PurchaseFlow, and any other answer
 * goes straight to prepareAndDownload. prepareAndDownload requests the password again and runs
 * downloadResource on a background thread. If the folder's filelist.txt still matches the files on
 * disk, downloadResource skips the network; otherwise it downloads the file, checks its CRC32,
 * extracts it and rewrites that list, reporting to an optional ProgressListener along the way.
 */
package app.goods.list

import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import callback.ActionCallback
import callback.ResultCallback
import app.dialog.LoadingDialog
import app.editor.ToastUtils
import app.goods.ui.PurchaseFlow
import app.gifdrawable.ProgressListener
import receive.VipRepository as UserDataLayer
import app.receive.UserInfoDialog
import app.server.ResourceServer
import com.elrirel.R
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.data.TYUserPublicInfo
import com.elrirel.mode.EmojiDataLayer
import com.elrirel.network.HttpManage
import com.elrirel.utils.AppLog
import com.elrirel.utils.CancelFlag
import com.elrirel.utils.matchesChecksum
import com.elrirel.utils.FileUtils
import com.elrirel.utils.TaskRunner
import com.elrirel.utils.ZipUtils
import java.io.File
import java.io.IOException
import layout.ae.goods.data.AECommonResource

/**
 * Shared log tag for this package; DownloadCallback logs under it as well.
 */
val TAG = "CommonBuypage"

fun checkUserThenRun(
    fragmentContainerId: Int,
    context: Context,
    item: AECommonResource,
    fragmentManager: FragmentManager,
    onSuccees: ResultCallback<String>? = null
) {
    // The purchase flow starts only once the login step hands over the user's public info, whose
    // userId the purchase needs.
    UserInfoDialog.ensureLogin(fragmentContainerId, fragmentManager) { info ->
        startPurchaseFlow(context, item, fragmentContainerId, fragmentManager, onSuccees, info)
    }
}

private fun startPurchaseFlow(
    context: Context,
    resource: AECommonResource,
    fragmentContainerId: Int,
    manager: FragmentManager,
    onSuccess: ResultCallback<String>?,
    info: TYUserPublicInfo
) {
    // Membership is read from the cache once, here, and passed unchanged into PurchaseFlow.
    val isVip = UserDataLayer.hasCachedMembership()
    val userId = info.userId
    //show loading
    val loadingDialog = LoadingDialog(context)
    loadingDialog.setText(LoadingDialog.DEFAULT_TEXT)
    // Passed to requestPassword as its action callback, so the loading dialog is shown on the UI
    // thread whichever thread that callback comes on.
    val onAction = ActionCallback { postShowDialog(loadingDialog) }

    //request password
    var onPurchased = ResultCallback<MyHttpReturnValue<*>> { value ->
        handlePurchaseResponse(
            loadingDialog,
            userId,
            resource,
            isVip,
            context,
            fragmentContainerId,
            manager,
            onSuccess,
            value
        )
    }
    // The reply decides the path in handlePurchaseResponse: an empty value leads to a purchase,
    // and a non-empty one leads to a direct download.
    ResourceServer.getInstance().requestPassword(resource.resId, resource.resType, onAction, onPurchased)
}

fun postShowDialog(loadingDialog: LoadingDialog) {
    TaskRunner.runOnUi { showDialog(loadingDialog) }
}

private fun showDialog(loadingDialog: LoadingDialog) {
    loadingDialog.show()
}

private fun handlePurchaseResponse(
    loadingDialog: LoadingDialog,
    userId: String?,
    resource: AECommonResource,
    isVip: Boolean,
    context: Context,
    fragmentContainerId: Int,
    manager: FragmentManager,
    onSuccess: ResultCallback<String>?,
    value: MyHttpReturnValue<*>
) {
    // The dialog may never have been shown if the action callback did not run, hence the check
    // before dismissing.
    if (loadingDialog.isShowing) {
        loadingDialog.dismiss()
    }
    if (value.isOk) {
        // A non-null value that is not a CharSequence throws ClassCastException here; null and ""
        // both count as empty below.
        val prolongedToUseTemplate = value.value as CharSequence?
        if (TextUtils.isEmpty(prolongedToUseTemplate)) {
            // userId!! throws if the logged-in info carried no id. The purchase result becomes the
            // isAdmin flag of the later download.
            PurchaseFlow.purchaseResource(
                userId!!,
                resource,
                "",
                isVip,
                context,
                fragmentContainerId,
                manager,
                ResultCallback<Boolean> { onVerifyResult(resource, context, onSuccess, it) }
            )
        } else {
            //startBuyPageWithPassword
            prepareAndDownload(resource, false, context, false, onSuccess, true, null)
        }
    } else {
        // A failed reply is shown to the user through its toString text; nothing is downloaded.
        ToastUtils.showShortText(context, value.toString())
    }
}

/**
 * b!! throws if the purchase reports a null result; true or false is forwarded as isAdmin, which
 * decides whether DownloadCallback rebuilds the template after download.
 */
private fun onVerifyResult(
    resourceItem: AECommonResource,
    context: Context,
    onSuccess: ResultCallback<String>?,
    b: Boolean?
) {
    //startBuyPageWithPassword
    prepareAndDownload(resourceItem, b!!, context, false, onSuccess, true, null)
}

/**
 * The cache check used to skip downloads: dir counts as valid only if filelist.txt is readable and
 * every name listed in it resolves, relative to dir, to a readable file.
 */
fun isResourceListValid(dir: String): Boolean {
    val fullpath = FileUtils.joinFilePath(
        dir,
        "filelist.txt"
    )
    if (!FileUtils.isReadableFile(fullpath)) {
        AppLog.error(
            TAG,
            "res file list text is not exist," + fullpath
        )
        return false
    }

    val alltext = FileUtils.readFileUtf8(fullpath)
    if (alltext == null) {
        AppLog.error(
            TAG,
            "failed to read texts from res file list," + fullpath
        )
        return false
    }
    // Splits on LF or CRLF, so lists written on either platform parse the same way; an empty file
    // yields no lines and fails the next check.
    var lines = TextUtils.split(alltext, "\\r?\\n")
    if (lines.size < 1) {
        AppLog.error(
            TAG,
            "all text lines count is 0 from res file list," + fullpath
        )
        return false
    }

    for (line in lines) {
        val fullpath2 = line.trim()
        // Blank lines, including the one after the trailing newline that writeFileList always
        // adds, are skipped rather than treated as missing files.
        if (fullpath2.length < 1) {
            continue
        }
        val fullpath3 = FileUtils.joinFilePath(dir, fullpath2)
        if (!FileUtils.isReadableFile(fullpath3)) {
            AppLog.error(
                TAG,
                "reslist check, file not exists,${fullpath3}"
            )
            return false
        }
    }
    return true
}

fun downloadResource(
    item: AECommonResource,
    pwd: String,
    context: Context,
    forceDownload: Boolean,
    progress: ProgressListener?,
    onSuccess: ResultCallback<String>?
) {
    //download from server
    val dataUri = item.dataUri
    // Same folder that extractResource writes to, so a later call with the same type and id finds
    // the earlier download.
    var dir = FileUtils.joinDirPath(
        FileUtils.getResDir(item.resType),
        item.resId
    )
    // A valid cached copy returns at once with the folder path, and onBegin/onComplete are never
    // called, so a progress dialog is not shown in that case.
    if (!forceDownload && isResourceListValid(dir!!)) {
        AppLog.error(
            TAG,
            ("resource :${item.title} alreayd exist at path:" + dir
                .toString())
        )
        onSuccess?.onResult(dir)
        return
    }
    if (progress != null) {
        progress.onBegin()
    }
    EmojiDataLayer.getInstance().downloadFile(
        dataUri,
        CancelFlag.DEFAULT,
        object : EmojiDataLayer.DownloadListener {
            override fun onProgress2(
                url: String?,
                recieved: Long,
                total: Long
            ) {
                if (progress != null) {
                    // Progress is forwarded on a background task; DownloadCallback only passes it
                    // to setProgress on the dialog.
                    TaskRunner.runOnBackground({
                        notifyProgress(
                            progress,
                            recieved,
                            total
                        )
                    })
                }
            }

            override fun onFinish2(
                url: String?,
                localfullpath: String?,
                downloadFileName: String?
            ) {
                // 把文件解压到对应的位置
                if (progress != null) {
                    // Completion is queued before the checksum and extraction below, so the dialog
                    // closes and the after-download step of an admin DownloadCallback is queued
                    // even when those steps later fail.
                    TaskRunner.runOnBackground({ notifyDone(progress) })
                }
                try {
                    val evpFilePath = localfullpath
                    val fileCrc32 = item.dataCrc32
                    val suffix: String? = FileUtils.getExtension(evpFilePath)
                    // A stored CRC of 0 disables the check, and mp4 files are never checked.
                    if (fileCrc32 != 0 && suffix != "mp4") {
                        val result: Boolean = matchesChecksum(
                                evpFilePath!!, fileCrc32
                            )
                        if (!result) {
                            FileUtils.deleteFile(evpFilePath)
                            AppLog.error(
                                TAG,
                                "crc check failed ,redownload url:${dataUri},cur crc:${fileCrc32}"
                            )
                            ToastUtils.showShortRes(
                                context,
                                R.string.crccheckfailed
                            )
                            // On a checksum mismatch the downloaded file is deleted and onSuccess
                            // is not called, so the next attempt downloads it again.
                            return
                        }
                        extractResource(item,evpFilePath,pwd,context)
                    } else {
                        extractResource(item,evpFilePath!!,pwd,context)
                    }
                    // The success toast appears only when a progress listener was supplied, which
                    // matches the calls that show a dialog.
                    if (progress != null) {
                        ToastUtils.showShortRes(
                            context,
                            R.string.succeed_download
                        )
                    }
                    if (onSuccess != null) {
                        onSuccess.onResult(dir)
                    }
                } catch (e: java.lang.Exception) {
                    // Exceptions from extraction, such as the IllegalStateException for an empty
                    // unzip, end here as a toast, and onSuccess is not called.
                    ToastUtils.showShortText(context, e.message)
                }
            }

            override fun onFailed2(
                status: HttpManage.eTYNetworkStatus?,
                ex: Exception?
            ) {
                // notifyError accepts a null listener, so a failed download is reported even
                // without a dialog; the exception text reaches onError via toString, giving "null"
                // when there is none.
                TaskRunner.runOnBackground({ notifyError(progress, ex) })
                //failed
                ToastUtils.showShortText(context, ex?.message)
                AppLog.error(
                    TAG,
                    "failed to download uri:" + dataUri + "," + ex
                )
            }

            private fun notifyDone(pp: ProgressListener) {
                pp.onComplete()
            }

            private fun notifyError(
                progress: ProgressListener?,
                error: Exception?
            ) {
                if (progress != null) {
                    progress!!.onError(error.toString())
                }
            }

            private fun notifyProgress(
                pp: ProgressListener,
                recieved: Long,
                total: Long
            ) {
                pp.onProgress(recieved, total)
            }
        })
}

/**
 * The password is fetched again before downloading. When showProgress is set and no listener is
 * given, a DownloadCallback is built around a new loading dialog.
 */
fun prepareAndDownload(
    item: AECommonResource,
    isAdmin: Boolean, context: Context,
    forceDownload: Boolean = false,
    onSuccees: ResultCallback<String>? = null, showProgress: Boolean = true, useprogress: ProgressListener? = null
) {
    val loading = LoadingDialog.create(context)
    var progress: ProgressListener? = useprogress
    // The listener is created lazily in the action callback and read only when the password
    // arrives, so the DownloadCallback is used only if requestPassword invokes onAction before
    // onPassword.
    val onAction = ActionCallback {
        if (showProgress && progress == null) {
            progress = DownloadCallback(
                loading,
                isAdmin,
                item,
                context
            )
        }
    }

    //request password
    val onPassword = ResultCallback<MyHttpReturnValue<*>> { value ->
        if (value.isOk) {
            // A reply that is not ok is ignored without any message; an ok reply with a null
            // password is logged and, when showProgress is set, shown as a toast.
            val pwd = value.value as String?

            if (pwd == null) {
                AppLog.error(
                    TAG,
                    "pwd is null"
                )
                if (showProgress) {
                    ToastUtils.showShortText(context, "pwd is null")
                }
            } else {
                // downloadResource itself starts a network download and reads files, so it is
                // started off the calling thread.
                TaskRunner.runOnBackground {
                    downloadResource(
                        item,
                        pwd,
                        context,
                        forceDownload,
                        progress,
                        onSuccees
                    )
                }
            }
        }
    }
    // Same server call as in startPurchaseFlow, here with the listener-creating action.
    ResourceServer.getInstance().requestPassword(item.resId, item.resType, onAction, onPassword)
}

/**
 * 解压资源文件
 *  eh文件和zip文件就解压到固定位置
 */
@Throws(Exception::class)
fun extractResource(item: AECommonResource, localpath: String, pwd: String, context: Context) {
    // The archive type is taken from the remote URI, not from the local file name.
    val suffix: String? = FileUtils.getExtension(item.dataUri)
    // zip and ehobj files are unzipped with the password into the folder; any other type is copied
    // in unchanged.
    val evp: Boolean = suffix == "zip" || suffix == "ehobj"
    val dir = FileUtils.joinDirPath(
        FileUtils.getResDir(item.resType),
        item.resId
    )
    AppLog.error(TAG, ("download res, uri:" + item.dataUri + ", localdir:" + dir)
        .toString())
    if (evp) {
        val res: Array<File>? =
            ZipUtils.unzipPath(localpath, dir, pwd)
        // An unzip returning null or no files is treated as a failure and throws, so filelist.txt
        // is not written and the cache check keeps failing.
        if (res == null || res.size < 1) {
            throw java.lang.IllegalStateException("failed to unzip res from path:" + localpath)
        }
        writeFileList(dir, res)
    } else {
        var targetPath = FileUtils.joinFilePath(
            dir,
            FileUtils.getFileNameFromPath(item.dataUri)
        )
        FileUtils.copyFileByPath(localpath, targetPath)
        writeFileList(dir, arrayOf<File>(File(targetPath)))
    }
}

/**
 * Writes one path per line, each followed by "\n", in the format isResourceListValid reads back.
 */
@Throws(IOException::class)
fun writeFileList(rootdir: String, res: Array<File>) {
    AppLog.error(
        TAG,
        "write to reslisttext in :" + rootdir
    )
    var sb = StringBuilder()
    for (file in res) {
        var filename = file.getAbsolutePath()
        // 这里把绝对路径转成相对路径
        sb.append(filename.replace(rootdir, ""))
        sb.append("\n")
    }
    FileUtils.writeStringToFile(
        FileUtils.joinFilePath(
            rootdir,
            "filelist.txt"
        ), sb.toString()
    )
}

fun showTemplateFragment(
    fragmentContainerId: Int, activity: FragmentActivity, template: AECommonResource, callAfterBuyOrToUse: ActionCallback?
): ResourceDetailFragment? {
    val fragmentManager = activity.supportFragmentManager
    // The millisecond timestamp makes each tag distinct, so repeated opens add separate fragments
    // and back-stack entries.
    val ftag = "aetemplate" + System.currentTimeMillis()
    val buyFragment = ResourceDetailFragment(fragmentContainerId, template, callAfterBuyOrToUse)
    // add, not replace, keeps the fragment already in the container underneath; addToBackStack
    // lets Back remove the detail page.
    fragmentManager.beginTransaction()
        .setCustomAnimations(
            android.R.anim.fade_in,  // Enter transition
            android.R.anim.fade_out // Exit transition
        )
        .add(fragmentContainerId, buyFragment, ftag)
        .addToBackStack(ftag)
        .commit()
    // commit() only schedules the transaction, so the returned fragment may not yet be attached
    // when the caller receives it.
    return buyFragment
}
