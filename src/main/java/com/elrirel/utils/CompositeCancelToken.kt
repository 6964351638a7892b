/*
 * Combines several cancel checkers into one that reports cancelled as soon as any of them does.
 */
package com.elrirel.utils

import cancel.CancelChecker

class CompositeCancelToken(private val cancelToken: List<CancelChecker>) : CancelChecker {
    override fun checkCanceled(): Boolean {
        return isCancelled()
    }

    override fun isCancelled(): Boolean {
        return cancelToken.firstOrNull { it.checkCanceled() } != null
    }

}
