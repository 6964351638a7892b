package app.random2

/**
 * Constructs an Double using 26 highest bits of [hi26] and 27 highest bits of [low27].
 *
 * @return a [Double] of the form `0.hhhhhhhhhhhhhhhhhhhhhhhhhhllllllllllllllllllllllllllll * 2^-53`
 * where `hhhh...hhhh` are 26 bits of [hi26] and `llll...llll` are 27 bits of [low27].
 */
internal fun fromBits(hi26: Int, low27: Int): Double {
    // For example, hi26 = 1 and low27 = 0 give 2^27 / 2^53 = 2^-26. The result stays in [0, 1)
    // only while the inputs fit their bit widths.
    return ((hi26.toLong() shl 27) + low27) / (1L shl 53).toDouble()
}
