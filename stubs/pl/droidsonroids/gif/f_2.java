package pl.droidsonroids.gif;

import java.util.Map;

/**
 * Stand-in for the shortened factory type (pl.droidsonroids.gif.f_2) of the app's own changed copy of
 * android-gif-drawable: makes an e_2 frame source of one kind from bytes, a path, or a description.
 */
public interface f_2 {
    e_2 a(byte[] bytes, boolean flag);

    e_2 c(String path, boolean flag);

    e_2 e(Map<String, Object> infos);
}
