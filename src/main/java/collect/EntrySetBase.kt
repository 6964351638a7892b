/*
 * Base mutable set of map entries whose contains and remove are final, routed to the abstract
 * matchesEntry and removeEntry.
 */
package collect

abstract class EntrySetBase<E : Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
  final override fun contains(element: E): Boolean {
    return matchesEntry(element)
  }

  final override fun remove(element: E): Boolean {
    return removeEntry(element)
  }

  abstract fun matchesEntry(element: Map.Entry<K, V>): Boolean
  abstract fun removeEntry(entry: Map.Entry<*, *>): Boolean
}
