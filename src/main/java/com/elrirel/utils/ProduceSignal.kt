/*
 * Base item type; an exit value of true makes the consumer loop stop.
 */
package com.elrirel.utils

open class ProduceSignal(val exit: Boolean = false)
