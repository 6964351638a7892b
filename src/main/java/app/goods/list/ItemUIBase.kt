package app.goods.list

/** A row of a store list for one resource task (BaseResourceItem is that row). */
typealias ItemUIBase<T> = BaseResourceItem<T>
