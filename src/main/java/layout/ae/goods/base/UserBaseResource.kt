/*
 * Base user resource that keeps two sets of files: relative paths paired with URLs, and upload
 * records keyed by md5. getDownloadUrlAndCheckLocalPath turns both into DownloadItem targets on
 * disk, skipping entries whose names could leave their directory. Subclasses can override the copy
 * step, the count and the must-have check. isMyItem compares the owner with the current user.
 */
package layout.ae.goods.base

import android.content.Context
import android.text.TextUtils
import androidx.annotation.WorkerThread
import app.lorrelin.CacheDirs
import com.elrirel.AppBootstrap
import com.elrirel.mode.EmojiDataLayer
import com.elrirel.utils.FileUtils
import com.elrirel.utils.FontManager
import org.nustaq.serialization.annotations.Version

/**
 * 用户资源的基类
 */
open class UserBaseResource : TYBaseResourceWithStatus() {
    var previewUri: String = ""
    //资源路径对，first为相对根目录的路径，second为下载地址
    val resUris = ArrayList<Pair<String, String>>()
    //上传文件的md5及下载地址
    val md5ToUrl = ArrayList<UploadItem>()
    //卖出个数
    var buyUserCount = 0L
    var totalRevenue = 0L //总收益
    var price = 0 //价格
    var promoteCommission = 0 //推广佣金

    //预览数据大小
    var previewFileSize: Int = 0
    var vipPrice = 0 //vip价格

    @Version(61)
    var useHotValue: Long = 0L //使用热度

    /**
     * Deduplicates by fileMd5 under a lock on the list, so a second call with the same md5 is
     * ignored even if localpath differs. downloadUrl is first set to the local path and fileSize
     * is read from that file. A blank filename falls back to the last part of localpath.
     */
    fun addMd5Url(localpath: String, md5: String, zippedFileMd5: String, filename: String = "") {
        synchronized(md5ToUrl) {
            var needAdd = md5ToUrl.find {
                it.fileMd5 == md5
            }
            if (null == needAdd) {
                val md5Url = UploadItem().apply {
                    this.fileMd5 = md5
                    downloadUrl = localpath
                    fileSize = FileUtils.getFileSizeBytes(localpath)
                    zippedInterFileMd5 = zippedFileMd5
                    fileName = if (TextUtils.isEmpty(filename)) {
                        FileUtils.getFileNameFromPath(localpath)
                    } else {
                        filename
                    }
                }
                md5ToUrl.add(md5Url)
            }
        }
    }

    /**
     * 需要时把文件拷贝到根路径，默认不处理
     */
    open fun copyFileToRootIfNeed(rootdir: String, files: List<DownloadItem>, pwd: String, context: Context) {

    }

    /**
     * 生成所有需要下载的条目及其本地保存路径
     */
    @WorkerThread
    open fun getDownloadUrlAndCheckLocalPath(rootdir: String): List<DownloadItem> {
        // Output order is every accepted resUris entry first, then every md5ToUrl entry. Each item
        // gets crc32 0 and autoUnzip true.
        val downloadUrls = ArrayList<DownloadItem>(getTotalDownloadCount())
        for (pair in resUris) {
            // Splits on both separators, so "a/../b" is dropped while "a/b..c" is kept.
            if (!isRelativeInsideRoot(pair.first)) {
                continue
            }
            downloadUrls.add(DownloadItem(FileUtils.joinFilePath(rootdir, pair.first), pair.second, 0, true))
        }

        if (null != md5ToUrl) {
            val fontDir = FileUtils.getFontsDir(AppBootstrap.getApplication())
            val rootDir = CacheDirs.getAppCacheDir()
            for (md5Url in md5ToUrl) {
                val extension = FileUtils.getExtension(md5Url.fileName)
                // A non-empty packing md5 takes priority over the file md5 as the local file name.
                val md5 = if (md5Url.zippedInterFileMd5.isNotEmpty()) {
                    md5Url.zippedInterFileMd5
                } else {
                    md5Url.fileMd5
                }
                // An md5 or extension that contains a separator or equals ".." is skipped, so the
                // file stays inside its target directory.
                if (!isPlainFileName(md5) || !isPlainFileName(extension ?: "")) {
                    continue
                }
                //字体文件保存到字体目录，其他文件保存到缓存目录
                val dest = if (FontManager.isFontExtension(extension)) {
                    // Font files go to the fonts dir. For example, md5 "abc" with extension "ttf"
                    // becomes fontDir/abc.ttf.
                    FileUtils.joinFilePath(fontDir, "${md5}.$extension")
                } else if (!TextUtils.isEmpty(extension)) {
                    // Other files with an extension go to the app cache dir as md5.extension.
                    FileUtils.joinFilePath(rootDir, "${md5}.$extension")
                } else {
                    // With no extension, the bare md5 is the file name in the cache dir.
                    FileUtils.joinFilePath(rootDir, "${md5}")
                }
                downloadUrls.add(
                    DownloadItem(
                        localdest = dest,
                        downloadUrl = md5Url.downloadUrl,
                        0,
                        true
                    )
                )
            }
        }
        return downloadUrls
    }

    /**
     * Used here only to presize the list. Entries skipped by the path checks still count.
     */
    open fun getTotalDownloadCount(): Int {
        return resUris.size + md5ToUrl.size
    }

    private fun isRelativeInsideRoot(relative: String): Boolean {
        return relative.split('/', '\\').none { it == ".." }
    }

    private fun isPlainFileName(name: String): Boolean {
        return name != ".." && !name.contains('/') && !name.contains('\\')
    }

    /**
     * Pairs a local destination with its source URL. Items built in this class always carry crc32
     * 0.
     */
    data class DownloadItem(
        val localdest: String,
        val downloadUrl: String,
        val crc32: Int, //crc32校验值
        val autoUnzip: Boolean
    )

    /**
     * Returns false when there is no current user id. Otherwise it compares that id with the
     * owner's userId, which can be null.
     */
    fun isMyItem(): Boolean {
        val myself = EmojiDataLayer.getInstance().getCurrentUserId()
        if (null != myself) {
            return myself == userInfo?.userId
        }
        return false
    }

    /**
     * 判断该下载项是否必须存在，默认返回false
     */
    open fun resMustHave(ll: DownloadItem): Boolean {
        return false
    }

}
