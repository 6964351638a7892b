package valueitem

import android.util.Size

/** How each item of a value picker is laid out: the size of one item's cell. */
data class ValueItemConfig(val size: Size)
