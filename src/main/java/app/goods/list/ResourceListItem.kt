package app.goods.list

/** A row of a resource list with its status and progress (PaymentDialog is that row). */
typealias ResourceListItem = PaymentDialog
