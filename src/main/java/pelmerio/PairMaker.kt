package pelmerio

/**
 * [Pair] 快速创建的快捷方式。
 */
infix fun <A, B> A.to(that: B): Pair<A, B> = Pair(this, that)
