/*
 * Callback receiving a key-down code and a nullable KeyEvent, returning a Boolean.
 */
package com.elrirel

import android.view.KeyEvent

interface KeyDownListener {
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
}
