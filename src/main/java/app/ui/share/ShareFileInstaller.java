/*
 * Installs font and SVG files that other apps share into this app. shareFile and
 * shareMultipleFiles take URIs from the intent, show a loading dialog and run processUri on a
 * background thread. processUri picks installFont or installSvg by the path's extension and then
 * posts the callback with null on the UI thread. installFont and installSvg copy the content
 * stream into the font or SVG directory and toast the outcome.
 */
package app.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.elrirel.R;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.FontManager;
import com.elrirel.utils.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.dialog.LoadingDialog;

import app.editor.ToastUtils;

import callback.ResultCallback;

/**
 * 分享过来的文件安装器
 */
public class ShareFileInstaller {
  public static final String TAG = "a";

  /**
   * 安装分享到本应用的字体文件，包括所有字体类型
   */
  public static String installFont(final Activity context, final String fileName, final String fileExt, final Uri fileUri) {
    // The target name is the shared file's base name plus fileExt: a path ending "Roboto.ttf" with
    // ext "ttf" gives "Roboto.ttf" in the fonts dir. A readable file already there is deleted
    // first, so a new share replaces it.
    final String dstPath = FileUtils.joinFilePath(FileUtils.getFontsDir(context), FileUtils.getNameWithoutExtension(FileUtils.getFileNameFromPath(fileName)) + "." + fileExt);
    if (FileUtils.isReadableFile(dstPath)) {
      FileUtils.deleteFile(dstPath);
    }
    AppLog.error(TAG, "copy font src:%s to dst:%s", fileName, dstPath);
    // The stream is closed in finally whether or not the copy threw, and close errors are ignored;
    // dstPath is returned even when the copy failed.
    InputStream inputStream = null;
    try {
      inputStream = context.getContentResolver().openInputStream(fileUri);
      FileUtils.writeStreamToFile(inputStream, dstPath);
      ToastUtils.showShortRes(context, R.string.install_succeedfont);
    } catch (Exception e) {
      AppLog.errorWithThrowable(TAG, e);
      ToastUtils.showShortRes(context, R.string.install_failfont);
    } finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (Exception ignored) {
        }
      }
    }
    return dstPath;
  }

  public static void shareMultipleFiles(final FragmentActivity activity, final Intent intent, final Class _class, final ResultCallback<String> callback) {
    try {
      AppLog.error(TAG, "handleMultipleShareFiles,intent:%s", intent);
      ArrayList<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      final LoadingDialog dialog = new LoadingDialog(activity);
      dialog.show();

      // The URIs are processed one after another on a single background thread. The caller's
      // callback fires once for each non-null URI, and the dialog is dismissed on the UI thread
      // after the last one.
      ThreadUtils.runInBackground(new Runnable() {
        @Override
        public void run() {
          for (Uri uri : uriList) {
            if (uri != null) {
              processUri(activity, uri, intent, _class, callback);
            }
          }
          ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              dialog.dismiss();
            }
          });
        }
      });

    } catch (Exception e) {
      AppLog.errorWithThrowable(TAG, e);
    }
  }

  /**
   * 处理分svg文件
   */
  public static void installSvg(Activity context, String fileName, Uri outlineUri) {
    final String name = FileUtils.getFileNameFromPath(fileName);
    String dstPath = FileUtils.joinFilePath(FileUtils.getSvgsDir(), name);
    // try-with-resources closes the stream; only IOException and SecurityException are caught and
    // their message toasted, and other exceptions propagate.
    try (InputStream inputStream = context.getContentResolver().openInputStream(outlineUri)) {
      FileUtils.writeStreamToFile(inputStream, dstPath);
      AppLog.error(TAG, "dstpath:%s", dstPath);
      ToastUtils.showShortRes(context, R.string.succeedinstall);
    } catch (IOException | SecurityException e) {
      ToastUtils.showShortText(context, e.getMessage());
    }
  }


  /**
   * 处理单文件分享，应对多种文件类型
   */
  public static void shareFile(final FragmentActivity activity, final Intent intent, final Class _class, final ResultCallback<String> callback) {
    AppLog.error(TAG, "handleShareFile,%s", intent.toString());
    try {
      Uri uri = intent.getData();
      // Intent data wins and EXTRA_STREAM is the fallback; with neither, it returns without
      // showing the dialog or calling the callback.
      if (uri == null) {
        uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
      }
      if (uri == null) {
        return;
      }
      final LoadingDialog dialog = LoadingDialog.create(activity);
      dialog.show();
      final Uri finalUri = uri;
      ThreadUtils.runInBackground(new Runnable() {
        @Override
        public void run() {
          // The wrapper closes the dialog before passing the result on, so the caller's callback
          // runs on the UI thread after the dialog is gone.
          processUri(activity, finalUri, intent, _class, new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
              dialog.dismiss();
              if (callback != null) {
                callback.onResult(result);
              }
            }
          });
        }
      });
    } catch (Exception e) {
      AppLog.errorWithThrowable(TAG, e);
    }
  }


  /**
   * 按扩展名安装分享过来的字体或SVG文件，结束后在主线程回调
   *
   * @param callback 处理结束的回调，结果为null
   */
  public static void processUri(final FragmentActivity activity, final Uri uri, Intent intent, final Class _class, final ResultCallback<String> callback) {

    // Every exit posts the callback to the UI thread with null, so callers that dismiss a dialog
    // there always get the call.
    if (uri == null) {
      AppLog.error(TAG, "uri is null ");
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (callback != null) {
            callback.onResult(null);
          }
        }
      });
      return;
    }
    // The extension comes from the URI path, so a path without a font or svg extension installs
    // nothing but still reaches the callback.
    final String path = uri.getPath();
    if (TextUtils.isEmpty(path)) {
      AppLog.error(TAG, "failed to get path from uri");
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (callback != null) {
            callback.onResult(null);
          }
        }
      });
      return;
    }
    // 如果是SVG文件，导入到自定义SVG库中
    final String ext = FileUtils.getExtension(path);

    if (FontManager.isFontExtension(ext)) {
      installFont(activity, path, ext, uri);
    }
    else if (TextUtils.equals(ext, "svg")) {
      installSvg(activity, path, uri);
    }
    // The result is null whether the install succeeded, failed or was skipped.
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onResult(null);
        }
      }
    });
  }

}
