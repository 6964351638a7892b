/*
 * Holds the log tag shared by the producer and consumer loops.
 */
package com.elrirel.utils

object ProduceAndConsumeTag {
    val tag = "ProduceAndConsume"
}
