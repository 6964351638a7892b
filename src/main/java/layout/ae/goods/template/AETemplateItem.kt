/*
 * Describes a downloadable template: URIs and CRC32 values for its video and its two state
 * archives, sizes and counts, and lists of the resources it uses. It can also carry an
 * updateTemplate that holds a newer state. The FST @Version annotations mark fields that were
 * added in later serialized forms. This class widens the inherited download logic so that the two
 * archive files are always required and are counted in the total. canUpdate limits how often
 * updates can happen, based on lastUpdateTime.
 */
package layout.ae.goods.template

import android.text.TextUtils
import app.lorrelin.MySetting
import com.elrirel.utils.LogUtil
import com.elrirel.utils.SerializationUtils
import java.util.ArrayList
import java.util.Date
import layout.ae.goods.base.EncryptUserBaseResource
import layout.ae.goods.base.UserBaseResource
import org.nustaq.serialization.annotations.Version

class AETemplateItem: EncryptUserBaseResource() {

    var uploaded : Boolean = false
    var videoUri : String = ""
    var resStateUri : String = ""
    var resStateCrc32 : Int = 0
    var stateUri : String = ""
    var stateCrc32 : Int = 0
    @Version(32)
    var videoWidth : Int = 0
    @Version(32)
    var videoHeight : Int = 0
    @Version(28)
    var totalFileSize : Int = 0
    @Version(28)
    var layerCount : Int = 0
    @Version(28)
    var videoFileSize : Int = 0
    @Version(28)
    var templateVersion : Int = 0
    @Version(28)
    var buildTime : Int = 0
    val replacedResIds : ArrayList<Long> = ArrayList()
    val replacedTextLayerIds : ArrayList<kotlin.Pair<String, Long>> = ArrayList()
    var shareUri : String = ""

    @Version(30)
    var nonEditableProj : Boolean = false //标识模板是不能编辑的

    @Version(31)
    var supportStreaming : Boolean = false

    fun copyUsefullInfoToUpdateTemplate(){
    }
    //记录原始状态下材质的使用情况
    @Version(37)
    var effects : ArrayList<String> = ArrayList<String>()

    //记录原始状态下转场资源的使用情况
    @Version(38)
    var transitions : ArrayList<Long> = ArrayList<Long>()

    @Version(47)
    var models : ArrayList<String> = ArrayList<String>()

    @Version(44)
    var updateTemplate : AETemplateItem? = null

    //支持updateTemplate的proj更新升级方式
    fun isUpdateProj(): Boolean {
        // Both stateUri and resStateUri of updateTemplate must be non-empty. A non-null
        // updateTemplate with either one empty does not count as an update.
        return updateTemplate != null && !TextUtils.isEmpty(updateTemplate!!.stateUri)
                && !TextUtils.isEmpty(updateTemplate!!.resStateUri)
    }

    //记录上次更新的时间，用于限制更新的间隔
    @Version(45)
    var lastUpdateTime : Date? = null

    public override fun resMustHave(ll : UserBaseResource.DownloadItem): Boolean {
        // A download is required if the base class says so, or if its localdest contains state.zip
        // or res.zip anywhere as a substring.
        if(super.resMustHave(ll))
            return true
        //可能即使isUpdateProj 为假，但我们也不能删除这两个资源
        if(ll.localdest.contains("state.zip"))
            return true
        if(ll.localdest.contains("res.zip"))
            return true
        return false
    }

    fun canUpdate() : Boolean{
        // When the setting turns off the edit check, the time limit is skipped.
        if(!MySetting.instance.canCheckProjEdit())
            return true
        // If no update has been recorded, an update is allowed at once.
        val time = lastUpdateTime?: return true
        val diff = Date().time - time.time
        LogUtil.error("aetemplate", "time from last update:${diff.toFloat()/(86400*1000L)} days")
        // minEditDays is converted to milliseconds. For example, 3 days becomes 259,200,000 ms, so
        // a second update 2.5 days after the last one is refused.
        return diff >= MySetting.instance.minEditDays * (86400 * 1000L)
    }

    public override fun getTotalDownloadCount(): Int {
        return super.getTotalDownloadCount() + 2 //要下载两个归档文件
    }

    public fun clone() : AETemplateItem{
        return SerializationUtils.fromBytes(SerializationUtils.toBytes(this)) as AETemplateItem
    }
}
