package app.goods.ui

/**
 * 单商品完整目录名称。
 */
val singleCataName = "SingleCata"
