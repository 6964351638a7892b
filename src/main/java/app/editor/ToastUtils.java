/*
 * Shows a toast centred on screen, either short or long, from either a literal string or a string
 * resource id. Every method wraps the work in ThreadUtils.runOnMainThread, because Android
 * requires a toast to be created and shown on a thread with a Looper, normally the main thread.
 * The context and the text are held by the Runnable until it runs.
 */
package app.editor;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.elrirel.utils.ThreadUtils;

public class ToastUtils {
    public static void showShortText(final Context context, final String text){
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                // Gravity.CENTER with zero x and y offsets places the toast in the middle of the
                // screen rather than at the default bottom position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void showShortRes(final Context context, final int res){
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Toast.makeText resolves res as a string resource and throws
                // Resources.NotFoundException if the id does not exist.
                Toast toast = Toast.makeText(context, res, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void showLongText(final Context context, final String text){
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    public static void showLongRes(final Context context, final int res){
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, res, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
