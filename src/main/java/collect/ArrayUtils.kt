/*
 * Small helpers to allocate a generic array, resize it with Arrays.copyOf, and null out one slot
 * or a half-open index range.
 */
package collect

import java.util.Arrays

@Suppress("UNCHECKED_CAST")
fun <E> newArray(size: Int): Array<E> {
  require(size >= 0) { "capacity must be non-negative." }
  // The array is backed by Any?, and every slot starts as null.
  return arrayOfNulls<Any?>(size) as Array<E>
}

/**
 * [java.util.Arrays.copyOf]
 */
fun <T> resize(array: Array<T>, newSize: Int): Array<T> = Arrays.copyOf(array, newSize)

fun <E> clearAt(array: Array<E?>, index: Int) {
  array[index] = null
}

fun <E> clearRange(array: Array<E?>, fromIndex: Int, toIndex: Int) {
  for (i in fromIndex until toIndex) {
    clearAt(array, i)
  }
}
