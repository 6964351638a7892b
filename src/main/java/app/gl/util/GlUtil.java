/*
 * Turns a pending GL error into a logged RuntimeException that names the call site, so the caller
 * stops at the failing GL call.
 */
package app.gl.util;

import android.opengl.GLES20;

import com.elrirel.utils.AppLog;

/** GL error checks for the app's own GL code. */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /** Throws when GL has recorded an error since the last check; where names the call that was made. */
    public static void checkError(String where) {
        // glGetError reports and clears one recorded flag, so any other pending flags are left for
        // later checks.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            String msg = where + ": glError 0x" + Integer.toHexString(error);
            AppLog.error(TAG, msg);
            throw new RuntimeException(msg);
        }
    }
}
