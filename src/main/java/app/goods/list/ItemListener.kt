/*
 * Callback contract for item updates, item loads and the end of loading.
 */
package app.goods.list

interface ItemListener<UIType> {
  fun onItemUpdated(item: UIType)
  fun onItemLoaded(item: UIType)
  fun onCompleted()
}
