/*
 * Holds one share record: the shared resource id, totals for commission and users, an optional
 * title and preview, and who shared it.
 */
package layout.ae.goods.modes

import com.elrirel.data.TYResourceIdentity
import java.io.Serializable

/**
 * 共享点
 */
open class ResourceShareRecord : TYResourceIdentity(), Serializable {
    var sharedResourceId : String = ""
    var totalComission : Long = 0
    var totalUser : Long = 0
    var title : String? = null
    var previewUri : String? = null
    var whoShare : String = ""
}
