/*
 * Argument checks and bit helpers for random generation. A range check throws
 * IllegalArgumentException with a shared message unless until is strictly above from, so equal
 * bounds or NaN fail.
 */
package app.random2

internal fun rangeEmptyMessage(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."

internal fun checkDoubleRange(from: Double, until: Double) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

internal fun checkIntRange(from: Int, until: Int) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

internal fun checkLongRange(from: Long, until: Long) {
    require(until > from) { rangeEmptyMessage(from, until) }
}

/**
 * Example: 8 gives 31 - 28 = 3, 10 also gives 3, and 0 gives -1.
 */
internal fun floorLog2(value: Int): Int =
    31 - Integer.numberOfLeadingZeros(value)

/**
 * Takes a high [bitCount]-bit number from `this` Int number.
 */
internal fun Int.takeHighBits(bitCount: Int): Int =
    this ushr (32 - bitCount) and (-bitCount).shr(31)
