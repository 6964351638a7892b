package pl.droidsonroids.gif;

import java.util.HashMap;
import java.util.Map;

import functions.Function;

/**
 * Stand-in for the registry type (pl.droidsonroids.gif.FrameDecoderRegistry) of the app's own changed copy of
 * android-gif-drawable: one instance that keeps a FrameDecoderFactory per source type ("gif", "webp", "png",
 * "images", ...) and one for the paths a predicate takes (video), and makes FrameDecoders through them.
 */
public class FrameDecoderRegistry {
    private static final FrameDecoderRegistry INSTANCE = new FrameDecoderRegistry();

    private final Map<String, FrameDecoderFactory> factories = new HashMap<>();
    private FrameDecoderFactory pathFactory;
    private Function<Boolean, String> pathPredicate;

    public static FrameDecoderRegistry getInstance() {
        return INSTANCE;
    }

    /** Registers the factory for the type. */
    public synchronized void register(String type, FrameDecoderFactory factory) {
        factories.put(type, factory);
    }

    /** Registers the factory for the paths that the predicate accepts, whatever type is asked. */
    public synchronized void registerForPaths(FrameDecoderFactory factory, Function<Boolean, String> predicate) {
        pathFactory = factory;
        pathPredicate = predicate;
    }

    /** The factory for the path and type, or null when none is registered. */
    private synchronized FrameDecoderFactory factoryFor(String path, String type) {
        if (path != null && pathFactory != null && pathPredicate != null
                && Boolean.TRUE.equals(pathPredicate.Func1(path))) {
            return pathFactory;
        }
        return factories.get(type);
    }

    /**
     * Opens the file or URI as a source of the type. The last two arguments (a requested size) are not
     * used by the registered factories.
     */
    public FrameDecoder open(String path, String type, boolean flag, int width, int height) throws Exception {
        FrameDecoderFactory factory = factoryFor(path, type);
        if (factory == null) {
            throw new IllegalArgumentException("no decoder registered for type " + type);
        }
        return factory.fromPath(path, flag);
    }

    /** Decodes the bytes as a source of the type. */
    public FrameDecoder decode(byte[] bytes, String type) throws Exception {
        FrameDecoderFactory factory = factoryFor(null, type);
        if (factory == null) {
            throw new IllegalArgumentException("no decoder registered for type " + type);
        }
        return factory.fromBytes(bytes, false);
    }

    /** Builds a source of the type from its description. */
    public FrameDecoder load(Map<String, Object> infos, String type) throws Exception {
        FrameDecoderFactory factory = factoryFor(null, type);
        if (factory == null) {
            throw new IllegalArgumentException("no decoder registered for type " + type);
        }
        FrameDecoder source = factory.fromInfos(infos);
        if (source == null) {
            throw new IllegalArgumentException("cannot build a " + type + " source");
        }
        return source;
    }
}
