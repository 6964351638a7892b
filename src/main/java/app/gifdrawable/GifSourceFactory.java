/*
 * Creates frame decoders only from an options map. fromInfos builds an
 * AssociatedAnimatedImageDrawable and loads the map into it; any exception is logged and yields
 * null. Paths and byte arrays are not supported.
 */
package app.gifdrawable;

import java.util.Map;

import com.elrirel.utils.AppLog;

public class GifSourceFactory implements pl.droidsonroids.gif.FrameDecoderFactory {

    /**
     * 不支持从文件路径创建，始终返回 null
     */
    @Override
    public pl.droidsonroids.gif.FrameDecoder fromPath(String filepath, boolean isMainThreadUse) {
        return null;
    }

    /**
     * 不支持从字节数据创建，始终返回 null
     */
    @Override
    public pl.droidsonroids.gif.FrameDecoder fromBytes(byte[] bytes, boolean isMainThreadUse) {
        return null;
    }


    @Override
    public pl.droidsonroids.gif.FrameDecoder fromInfos(Map<String, Object> opts)
    {
        try {

            pl.droidsonroids.gif.FrameDecoder drawable =new AssociatedAnimatedImageDrawable();
            drawable.load(opts);
            return drawable;
        } catch (Exception e) {
            // Because failures only log, callers must handle a null decoder.
            AppLog.errorThrowableOnly(e);
            return null;
        }


    }


}
