package pl.droidsonroids.gif;

import java.util.Map;

/**
 * Stand-in for the shortened factory type (pl.droidsonroids.gif.f_2) of the app's own changed copy of
 * android-gif-drawable: makes a FrameDecoder of one kind from bytes, a path, or a description.
 */
public interface f_2 {
    FrameDecoder a(byte[] bytes, boolean flag);

    FrameDecoder c(String path, boolean flag);

    FrameDecoder e(Map<String, Object> infos);
}
