package pl.droidsonroids.gif;

import java.util.Map;

/**
 * Stand-in for the factory type (pl.droidsonroids.gif.FrameDecoderFactory) of the app's own changed copy of
 * android-gif-drawable: makes a FrameDecoder of one kind from bytes, a path, or a description.
 */
public interface FrameDecoderFactory {
    FrameDecoder fromBytes(byte[] bytes, boolean flag);

    FrameDecoder fromPath(String path, boolean flag);

    FrameDecoder fromInfos(Map<String, Object> infos);
}
