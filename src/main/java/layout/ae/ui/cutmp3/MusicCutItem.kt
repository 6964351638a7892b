/*
 * A Serializable pair of ints, both zero until set.
 */
package layout.ae.ui.cutmp3

import java.io.Serializable

/**
 * The part of a music file that was cut out for use: from start to end, in milliseconds.
 */
class MusicCutItem : Serializable {
    var start: Int = 0
    var end: Int = 0
}
