/*
 * Holds a shared resource's id, title, file name, size and a type string. It can map that type to
 * a localized label or derive the type from a file extension. The no-argument constructor gives
 * empty strings, size 0 and an empty type.
 */
package layout.user

import android.content.Context
import restype.ResTypes as ShareResTypes
import com.elrirel.R
import com.elrirel.utils.FileTypeUtils
import com.elrirel.utils.FontManager
import java.io.Serializable

class ShareResDataItem(
    var id: String,
    var title: String,
    var fileName: String,
    var fileSize: Long,
    var type: String = ""
) : Serializable {
    constructor() : this("", "", "", 0L)

    /**
     * A type that matches none of the ShareResTypes values, including "unknown" and the empty
     * default, gets the generic unknown label; SVG is shown as a fixed string instead of a
     * resource.
     */
    fun getTypeShowName(context: Context): String {
        return when (type) {
            ShareResTypes.aeProject() -> {
                context.getString(R.string.reshare_type_aeproj)
            }

            ShareResTypes.font() -> {
                context.getString(R.string.reshare_type_font)
            }

            ShareResTypes.image() -> {
                context.getString(R.string.image)
            }

            ShareResTypes.video() -> {
                context.getString(R.string.video)
            }

            ShareResTypes.svg() -> {
                "SVG"
            }

            ShareResTypes.effect() -> {
                context.getString(R.string.search_effect)
            }

            else -> {
                context.getString(R.string.reshare_type_unknown)
            }
        }
    }

    /**
     * The svg, font and effect checks use ext, while the image and video checks read fileName, so
     * fileName must be set before this call. The svg, heff and teff comparisons are exact, so
     * "SVG" or "HEFF" do not match them. Anything left unmatched becomes "unknown".
     */
    fun setTypeByFileExt(ext: String) {
        if (ext == "svg") {
            type = ShareResTypes.svg()
            return
        }
        if (FontManager.isFontExtension(ext)) {
            type = ShareResTypes.font()
            return
        }
        // Because svg and font are tested first, such files are never typed as images even if the
        // path check would accept them.
        if (FileTypeUtils.isImagePath(fileName)) {
            type = ShareResTypes.image()
            return
        }
        if (FileTypeUtils.isVideoOrAudioPath(fileName)) {
            type = ShareResTypes.video()
            return
        }
        if (ext == "heff" || ext == "teff") {
            type = ShareResTypes.effect()
            return
        }
        type = "unknown"
    }

    fun isAEProject(): Boolean {
        return type == "aeproject"
    }

    fun isFont(): Boolean {
        return type == ShareResTypes.font()
    }

    fun isVideo(): Boolean {
        return type == ShareResTypes.video()
    }

    fun isImage(): Boolean {
        return type == ShareResTypes.image()
    }

    fun isSVG(): Boolean {
        return type == ShareResTypes.svg()
    }
}
