/*
 * Keeps one WeChat API object for the process, created on the first getInstance from the
 * application context and registered with the WeChat id read at that moment. share builds a
 * WXMediaMessage in a background runnable and picks the media object by extension. It attaches a
 * JPEG thumbnail that thumbBytes makes from thumb or else the request's bitmap, then sends the
 * message to the chosen scene. The listener receives sendReq's result, or false if anything threw.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.elrirel.utils.ThreadUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import app.lorrelin.MySetting;

/**
 * Shares a file to WeChat through the WeChat open SDK: a GIF goes as an emoji, anything else as an
 * image, with a small thumbnail. The listener hears whether WeChat took the request.
 */
public class ActivityHooks {
    /** WeChat refuses thumbnails over 32 KB. */
    private static final int THUMB_LIMIT = 32 * 1024;
    private static final int THUMB_SIZE = 120;

    /** What to share: a local file, its bitmap (may be null) and its extension. */
    public static class ShareRequest {
        public final String path;
        public final Bitmap bitmap;
        public final String ext;

        public ShareRequest(String path, Bitmap bitmap, String ext) {
            this.path = path;
            this.bitmap = bitmap;
            this.ext = ext;
        }
    }

    public interface ShareListener {
        void onResult(boolean ok);
    }

    private static ActivityHooks instance;
    private final IWXAPI api;

    private ActivityHooks(Context context) {
        String appId = MySetting.getInstance().getWechatId();
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    public static synchronized ActivityHooks getInstance(Context context) {
        if (instance == null) {
            // Later calls reuse this instance, so their context and any later change of the WeChat
            // id are ignored.
            instance = new ActivityHooks(context);
        }
        return instance;
    }

    /**
     * Sends the request to WeChat off the UI thread; scene 0 is a chat, 1 the Moments timeline.
     */
    public void share(Activity activity, final ShareRequest request, final int scene, final Bitmap thumb,
                      final ShareListener listener) {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    WXMediaMessage msg = new WXMediaMessage();
                    // The comparison ignores case, so "GIF" also goes as an emoji; a null ext goes
                    // as an image.
                    if ("gif".equalsIgnoreCase(request.ext)) {
                        msg.mediaObject = new WXEmojiObject(request.path);
                    } else {
                        WXImageObject image = new WXImageObject();
                        image.imagePath = request.path;
                        msg.mediaObject = image;
                    }
                    // An explicit thumb wins over the request's bitmap; with neither, the message
                    // has no thumbnail.
                    Bitmap source = thumb != null ? thumb : request.bitmap;
                    if (source != null) {
                        msg.thumbData = thumbBytes(source);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The timestamp gives each request its own transaction string.
                    req.transaction = "share" + System.currentTimeMillis();
                    req.message = msg;
                    req.scene = scene;
                    ok = api.sendReq(req);
                } catch (Exception e) {
                    ok = false;
                }
                // The listener runs in the same runnable, after sendReq returned or threw.
                if (listener != null) listener.onResult(ok);
            }
        });
    }

    private static byte[] thumbBytes(Bitmap source) {
        // The source is scaled to 120 by 120 whatever its aspect ratio.
        Bitmap scaled = Bitmap.createScaledBitmap(source, THUMB_SIZE, THUMB_SIZE, true);
        int quality = 90;
        byte[] data;
        // Quality steps through 90, 70, 50, 30 and 10 until the JPEG fits THUMB_LIMIT; 40 KB at 90
        // and then 25 KB at 70 stops at 70. After the try at 10 the loop ends and returns those
        // bytes whatever their size.
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
            data = out.toByteArray();
            quality -= 20;
        } while (data.length > THUMB_LIMIT && quality > 0);
        return data;
    }
}
