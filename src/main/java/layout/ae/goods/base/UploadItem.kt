/*
 * A serializable record of one uploaded file: its md5, download location, saved name, byte size,
 * and a separate md5 used when packing.
 */
package layout.ae.goods.base

import com.elrirel.utils.FileUtils
import org.nustaq.serialization.annotations.Version
import java.io.Serializable

class UploadItem : Serializable {

    var fileMd5 = ""//文件包的md5
    var downloadUrl = ""//下载地址

    var fileName = "" //保存的文件名
    var fileSize = 0L

    @Version(33)
    var zippedInterFileMd5 = "" //打包的时候使用的md5

    override fun toString(): String {
        return "(fileSize:${FileUtils.formatSize(fileSize)} fileName='$fileName', fileMd5='$fileMd5', downloadUrl='$downloadUrl',zippedInterFileMd5:${zippedInterFileMd5})"
    }
}
