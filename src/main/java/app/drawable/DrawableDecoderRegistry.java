/*
 * Fills the shared FrameDecoderRegistry with the format keys that DrawableCreator later opens by,
 * so it must run before those lookups. A single BitmapDrawableFactory instance serves png, jpeg,
 * jpg, ico, bmp and "unknown". The video factory is chosen by a path test rather than a format
 * key.
 */
package app.drawable;

import functions.Function;
import app.gifdrawable.GifSourceFactory;
import app.gifdrawable.SequenceDrawableFactory;
import com.elrirel.utils.FileTypeUtils;

import pl.droidsonroids.gif.FrameDecoderRegistry;

public class DrawableDecoderRegistry {
    public static void registerDecoders() {
        FrameDecoderRegistry.getInstance().register("webp", new WebpDrawableFactory());
        FrameDecoderRegistry.getInstance().register("images", new SequenceDrawableFactory());
        FrameDecoderRegistry.getInstance().register("associatedgif", new GifSourceFactory());
        GifDrawableFactory gifDrawableFactory = new GifDrawableFactory();
        BitmapDrawableFactory pngDrawableFactory = new BitmapDrawableFactory();
        FrameDecoderRegistry.getInstance().register("gif", gifDrawableFactory);
        FrameDecoderRegistry.getInstance().register("png", pngDrawableFactory);
        FrameDecoderRegistry.getInstance().register("jpeg", pngDrawableFactory);
        FrameDecoderRegistry.getInstance().register("jpg", pngDrawableFactory);
        FrameDecoderRegistry.getInstance().register("ico", pngDrawableFactory);
        FrameDecoderRegistry.getInstance().register("bmp", pngDrawableFactory);
        FrameDecoderRegistry.getInstance().register("unknown", pngDrawableFactory);
        // Video decoding is matched by testing each path with FileTypeUtils.isVideoPath instead of
        // by a detected type name.
        FrameDecoderRegistry.getInstance().registerForPaths(new VideoDecoderFactory(), new Function<Boolean, String>() {
            @Override
            public Boolean Func1(String filename) {
                return FileTypeUtils.isVideoPath(filename);
            }
        });
    }
}
