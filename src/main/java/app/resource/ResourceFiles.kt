package app.resource

import com.elrirel.utils.FileUtils
import java.io.File
import layout.ae.goods.data.AECommonResource

object ResourceFiles{
    /**
    返回此资源目录下所有非隐藏、非目录且扩展名不为txt的文件路径
     */
    @JvmStatic
    fun listResourceFiles(item: AECommonResource): List<String> {
        val resPath = FileUtils.joinDirPath(FileUtils.getResDir(item.resType), item.resId)
        val files = File(resPath).listFiles()
        val ret = ArrayList<String>()
        // A missing or unreadable directory yields null from listFiles, so the result is then an
        // empty list rather than an error.
        if (files != null){
            files.forEach {
                if (!it.isHidden && !it.isDirectory){
                    val ext = FileUtils.getExtension(it.absolutePath)
                    if (ext != "txt") ret.add(it.absolutePath)
                }
            }
        }
        return ret
    }
}
