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

    /** The record of a resource in its local folder (the resource as JSON). */
    const val RES_INFO_FILE = "resinfo.json"

    /**
     * Makes a new template of the user's own from a downloaded resource: copies its folder into the
     * local resources of its type and writes its record there (RES_INFO_FILE).
     */
    @JvmStatic
    fun makeNewTemplate(item: AECommonResource) {
        val src = File(FileUtils.joinDirPath(FileUtils.getResDir(item.resType), item.resId))
        val dst = File(FileUtils.joinDirPath(FileUtils.getLocalResDir(item.resType), item.resId))
        src.copyRecursively(dst, true)
        FileUtils.writeStringToFile(File(dst, RES_INFO_FILE).absolutePath, com.google.gson.Gson().toJson(item))
    }
}
