/*
 * Lets a screen claim an activity result; by default every request is declined with false.
 */
package com.elrirel;

import android.content.Intent;

public interface ActivityResultListener {
    /**
     * 处理返回给界面的结果，处理了返回true，否则返回false
     */
    default boolean handleActivityResult(int requestCode, int resultCode, Intent data) { return false; }

}
