/*
 * Holds description, title, categories, tags and usage counters on top of an owned resource, with
 * every counter starting at zero.
 */
package layout.ae.goods.base

import com.elrirel.data.MyResourceWithOwner
import com.elrirel.data.MyTag

open class TYBaseResourceWithCataAndTag : MyResourceWithOwner() {

    //资源描述
    var resDescription = ""
    /**
     * Replaces existing tags rather than appending, so an empty list clears them all; duplicate
     * strings are kept.
     */
    fun setTags(tags: List<String>) {
        this.tags.clear()
        tags.forEach {
            this.tags.add(MyTag(it))
        }
    }
    var title = ""
    //分类
    var catagories= ArrayList<String>()
    var likeCount: Int = 0
    var favoriteCount: Int = 0
    var downloadCount: Int = 0
    var useCount: Int = 0 //使用次数
    var useUsers: Int = 0 //使用用户数
    var tags = ArrayList<MyTag>()
}
