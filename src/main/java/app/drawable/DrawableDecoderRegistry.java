package app.drawable;

import functions.Function;
import app.gifdrawable.GifSourceFactory;
import app.gifdrawable.SequenceDrawableFactory;
import com.elrirel.utils.FileTypeUtils;

import pl.droidsonroids.gif.i_2;

public class DrawableDecoderRegistry {
    /**
     * This registers a factory for each type key. png, jpeg, jpg, ico, bmp and unknown all share
     * one bitmap factory instance. Video paths, as decided by the predicate, are sent to the
     * EditorPanel handler.
     */
    public static void registerDecoders() {
        i_2.e().f("webp", new WebpDrawableFactory());
        i_2.e().f("images", new SequenceDrawableFactory());
        i_2.e().f("associatedgif", new GifSourceFactory());
        GifDrawableFactory gifDrawableFactory = new GifDrawableFactory();
        BitmapDrawableFactory pngDrawableFactory = new BitmapDrawableFactory();
        i_2.e().f("gif", gifDrawableFactory);
        i_2.e().f("png", pngDrawableFactory);
        i_2.e().f("jpeg", pngDrawableFactory);
        i_2.e().f("jpg", pngDrawableFactory);
        i_2.e().f("ico", pngDrawableFactory);
        i_2.e().f("bmp", pngDrawableFactory);
        i_2.e().f("unknown", pngDrawableFactory);
        i_2.e().g(new GifDecoderFactory(), new Function<Boolean, String>() {
            @Override
            public Boolean Func1(String filename) {
                return FileTypeUtils.isVideoPath(filename);
            }
        });
    }
}
