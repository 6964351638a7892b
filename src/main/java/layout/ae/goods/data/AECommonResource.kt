/*
 * Describes a generic resource, such as a sound or an effect, whose kind is set by resType. It has
 * fixed fields for the data file and a key/value list, otherdatas, that holds optional attributes
 * as strings. All the typed getters and setters go through getOtherData and setOtherData. The
 * setters store numbers as text, and the getters parse that text back when it is read. dataUri is
 * classified by the path checks and by toFontAndName, and clone copies the whole object through a
 * serialization round trip.
 */
package layout.ae.goods.data

import android.text.TextUtils
import app.keys.PropertyKeys
import com.elrirel.data.maker_entity.FontNameAndPath
import com.elrirel.network.HttpManage
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.FileUtils
import com.elrirel.utils.LogUtil
import com.elrirel.utils.SerializationUtils
import com.elrirel.utils.ListUtils
import restype.ResTypes
import java.io.Serializable
import java.util.ArrayList
import layout.ae.goods.base.EncryptUserBaseResource

/**
 * 通用对象，可以作为Sound，effect返回输出
 */
class AECommonResource :  EncryptUserBaseResource(), Serializable {
    // resType来标识出是什么样的资源
    var resType : String = ""
    var dataFileSize : Int = 0
    var detailFileSize : Int = 0
    var resCount : Int = 0
    var dataUri : String = ""
    var dataCrc32 : Int = 0
    /**
     * Holds at most one pair per key when it is written only through setOtherData. If pairs are
     * added directly and a key repeats, getOtherData returns the first match.
     */
    var otherdatas : ArrayList<Pair<String, String>> = ArrayList()
    var detailPreviews = ArrayList<String>()
    var detailImage = ""

    fun isLocalORDefaultOrAssetFont() : Boolean{
        // Returns true when dataUri is a default font name or a local file. It also returns true
        // when HttpManage.fileExists reports false for dataUri.
        return FontNameAndPath.isDefault(dataUri) ||
                FileUtils.isLocalFile(dataUri) || !HttpManage.fileExists(dataUri)
    }

    fun isLocalOrAssetPath() : Boolean{
        return FileUtils.isLocalFile(dataUri) || !HttpManage.fileExists(dataUri)
    }

    override fun isLocalDefault(): Boolean {
        return isDefaultEffect()
    }

    fun isDefaultEffect() : Boolean{
        // A resource counts as default only when its type is the default effect and dataUri is
        // empty. A default-type resource that has a URI does not count.
        return resType == ResTypes.getDefaultEffect() && TextUtils.isEmpty(dataUri)
    }
    fun getOtherData(key : String) : String? {
        return otherdatas.firstOrNull { it.first == key }?.second
    }
    fun setOtherData(key: String, value : String) {
        // The old pair is removed before the new one is appended, which keeps keys unique. As a
        // result, every set moves that key to the end of the list.
        ListUtils.removeFirstMatch(otherdatas) { it.first == key }
        otherdatas.add(Pair(key, value))
    }

    fun getAudioName() : String?{
        return getOtherData(PropertyKeys.nameKey)
    }
    fun setAudioName(name : String){
        return setOtherData(PropertyKeys.nameKey, name)
    }
    fun getDuration() : Int?{
        // A missing key gives null instead of a parsed fallback value.
        val value : String = getOtherData(PropertyKeys.durationKey)?:return null
        return DeviceUtils.parseInt(value)
    }
    fun setDuration(duration : Int){
        setOtherData(PropertyKeys.durationKey, duration.toString())
    }
    fun getWidth() : Int?{
        val value : String = getOtherData("w")?:return null
        return DeviceUtils.parseInt(value)
    }
    fun setWidth(w : Int){
        setOtherData("w", w.toString())
    }
    fun getHeight() : Int?{
        val value : String = getOtherData("h")?:return null
        return DeviceUtils.parseInt(value)
    }
    fun setHeight(w : Int){
        setOtherData("h", w.toString())
    }
    fun getFps() : Float?{
        val value : String = getOtherData("fps")?:return null
        // A stored value that cannot be parsed gives 0f, not null.
        return DeviceUtils.parseFloat(value, 0f)
    }
    fun setFps(fps : Float){
        setOtherData("fps", fps.toString())
    }
    fun getFormat() : String {
        return getOtherData("format")?:""
    }
    fun setFormat(f : String){
        setOtherData("format", f)
    }
    fun getPreviewText() : String {
        // When no preview text is stored, this returns a sample that mixes Chinese, Latin letters
        // and digits.
        return getOtherData("previewtext")?:"您好,世界\nABCabc123"
    }
    fun setPreviewText(text: String){
        setOtherData("previewtext", text)
    }
    fun getMinVersion() : Int {
        return getOtherData("minvers")?.let {
            // A missing key gives 0.
            DeviceUtils.parseInt(it)
        }?:0
    }
    fun setMinVersion(version : Int){
        setOtherData("minvers", version.toString())
    }

    public fun clone() : AECommonResource{
        return SerializationUtils.fromBytes(SerializationUtils.toBytes(this)) as AECommonResource
    }

    fun toFontAndName() : FontNameAndPath{
        // The checks run in this order. A default font uses its URI as both name and path. A local
        // file uses its local path for both and is flagged true. Any other resource uses its title
        // as the name and dataUri as the path.
        if(FontNameAndPath.isDefault(this.dataUri)){
            return FontNameAndPath(dataUri, dataUri, false)
        }
        if(FileUtils.isLocalFile(this.dataUri)){
            val name = FileUtils.toLocalPath(this.dataUri)
            return FontNameAndPath(name, name, true)
        }
        return FontNameAndPath(title, dataUri, false)
    }

    fun <T> getOtherObject(key : String, cls : Class<T>, throwex : Boolean = false) : T?{
        try {
            val json = getOtherData(key)?:return null

            return SerializationUtils.fromJson2(json, cls)
        }
        catch (ex : Exception){
            // A failure is rethrown only when throwex is true. Otherwise it is logged and the
            // method returns null. A missing key returns null before the try has anything to
            // catch.
            if(throwex){
                throw ex
            }
            LogUtil.errorWithThrowable("aecomres", ex)
        }
        return null
    }
}
