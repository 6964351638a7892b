/*
 * Single-method callback that reports only whether an operation succeeded, usable as a Kotlin
 * lambda.
 */
package app.goods.ui

fun interface ResultCallback {

    fun onResult(suc : Boolean): Unit
}
