/*
 * Creates SequenceDrawable decoders for the gif library's factory interface. Only the info-map
 * route is supported.
 */
package app.gifdrawable;

import android.util.Log;

import androidx.annotation.NonNull;

import com.elrirel.utils.AppLog;

import java.util.Map;

import pl.droidsonroids.gif.FrameDecoder;
import pl.droidsonroids.gif.FrameDecoderFactory;

public class SequenceDrawableFactory implements FrameDecoderFactory {
    public final String logTag = "MyImageSequenceDrawableFactory";

    @Override
    public FrameDecoder fromInfos(@NonNull Map<String, Object> infos) {
        // A load failure is logged and turned into a null result rather than thrown.
        try {
            FrameDecoder drawable = new SequenceDrawable();
            drawable.load(infos);
            Log.d("", "");
            return drawable;
        } catch (Exception e) {
            AppLog.errorWithThrowable(logTag, e);
        }
        return null;
    }

    @Override
    public FrameDecoder fromPath(String filePath, boolean deepCopy) {
        return null;
    }

    @Override
    public FrameDecoder fromBytes(byte[] bytes, boolean deepCopy) {
        return null;
    }
}
