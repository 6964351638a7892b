/*
 * Picks a TabConfig for a restype string: each of the four ResTypes values yields an
 * ActivityPayHandler built with that same value, the fragment's container id and its host
 * activity.
 */
package app.goods.ui

import app.goods.list.ActivityPayHandler
import restype.ResTypes

class DefaultHandlerFactory : TabFactory {
    /**
     * Call only while frag is attached, since requireActivity throws otherwise; a restype matching
     * none of the four branches throws IllegalStateException via error().
     */
    override fun createTab(restype: String, frag: SearchTabFragment): TabConfig {
        return when (restype) {
            ResTypes.firstType() -> ActivityPayHandler(
                ResTypes.firstType(),
                frag.fragmentContainerId,
                frag.requireActivity()
            )

            ResTypes.secondType() -> ActivityPayHandler(
                ResTypes.secondType(),
                frag.fragmentContainerId,
                frag.requireActivity()
            )

            ResTypes.thirdType() -> ActivityPayHandler(
                ResTypes.thirdType(),
                frag.fragmentContainerId,
                frag.requireActivity()
            )

            ResTypes.fallbackType() -> ActivityPayHandler(
                ResTypes.fallbackType(),
                frag.fragmentContainerId,
                frag.requireActivity()
            )

            else -> error("unsuport restype:$restype")
        }
    }
}
