/*
 * Swallows any exception passed to handle; nothing is logged or rethrown.
 */
package com.elrirel.utils;

public class NoOpExceptionHandler {
    public static void handle(Exception e) {
    }
}
