package app.gifdrawable;

import android.util.Log;

import androidx.annotation.NonNull;

import com.elrirel.utils.AppLog;

import java.util.Map;

import pl.droidsonroids.gif.FrameDecoder;
import pl.droidsonroids.gif.f_2;

public class SequenceDrawableFactory implements f_2 {
    public final String logTag = "MyImageSequenceDrawableFactory";

    @Override
    public FrameDecoder e(@NonNull Map<String, Object> infos) {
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
    public FrameDecoder c(String filePath, boolean deepCopy) {
        return null;
    }

    @Override
    public FrameDecoder a(byte[] bytes, boolean deepCopy) {
        return null;
    }
}
