package app.gifdrawable;

import android.util.Log;

import androidx.annotation.NonNull;

import com.elrirel.utils.AppLog;

import java.util.Map;

import pl.droidsonroids.gif.e_2;
import pl.droidsonroids.gif.f_2;

public class SequenceDrawableFactory implements f_2 {
    public final String logTag = "MyImageSequenceDrawableFactory";

    @Override
    public e_2 e(@NonNull Map<String, Object> infos) {
        try {
            e_2 drawable = new SequenceDrawable();
            drawable.e(infos);
            Log.d("", "");
            return drawable;
        } catch (Exception e) {
            AppLog.errorWithThrowable(logTag, e);
        }
        return null;
    }

    @Override
    public e_2 c(String filePath, boolean deepCopy) {
        return null;
    }

    @Override
    public e_2 a(byte[] bytes, boolean deepCopy) {
        return null;
    }
}
