/*
 * Keeps each opened GIF as a Gif in a static map under a handle taken from a counter. open checks
 * the header, reads the screen size, loop count, opacity and each frame's metadata, and composes
 * frame 0 before it registers the handle; on any failure it closes the reader first. Every query
 * and render looks the handle up through gif(handle). draw composes the screen, samples it into
 * the bitmap and records the current frame and when it was shown, which renderFrame, saveRemainder
 * and restoreSavedState then use.
 */
package layout.mydrawbles;

import android.graphics.Bitmap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import pl.droidsonroids.gif.GifErrorCodes;
import pl.droidsonroids.gif.GifIOException;

/**
 * Stand-in for the app's native GIF decoder (the JNI functions Java_layout_mydrawbles_GifInfoHandle_* of
 * its changed copy of the gif library, which no served library binds). It decodes for real with the JDK's
 * own GIF reader (javax.imageio): at open it reads the screen and each frame's placement, disposal and
 * delay; a frame's pixels are decoded when it is drawn, composed on the logical screen by the disposal
 * methods, and rendered (down-sampled by the sample size) into the bitmap.
 * The native "isBehindImage" flag has no effect here. Handles are numbers that index the open decoders.
 */
final class GifDecodeNatives {
    private GifDecodeNatives() {
    }

    private static final int OPEN_FAILED = 101;
    private static final int READ_FAILED = 102;
    private static final int NOT_GIF_FILE = 103;
    /** Delay given to a frame whose own delay is 0, as GIF players do. */
    private static final int DEFAULT_DELAY_MS = 100;

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Gif> open = new ConcurrentHashMap<>();

    /**
     * One open GIF: its bytes, the JDK reader over them, each frame's placement, disposal and delay,
     * and the logical screen as composed up to frame {@code composed}. Frames are composed on demand:
     * going forward continues from the last one, going back starts again from the first.
     */
    private static final class Gif {
        int width;
        int height;
        int loopCount;
        boolean opaque = true;
        ImageReader reader;
        final List<int[]> placements = new ArrayList<>(); // left, top, width, height
        final List<String> disposals = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int[] canvas;
        int[] beforeLast;
        int composed = -1;
        int current = -1;
        int sampleSize = 1;
        long savedRemainder;
        long frameShownAt;

        int frameCount() {
            return delays.size();
        }

        /** Composes the logical screen up to the frame. */
        void composeTo(int index) throws IOException {
            if (index < composed || canvas == null) {
                canvas = new int[width * height];
                beforeLast = null;
                composed = -1;
            }
            while (composed < index) {
                if (composed >= 0) {
                    dispose(composed);
                }
                int i = composed + 1;
                beforeLast = "restoreToPrevious".equals(disposals.get(i)) ? canvas.clone() : null;
                int[] at = placements.get(i);
                BufferedImage image = reader.read(i);
                int w = image.getWidth();
                int h = image.getHeight();
                int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
                for (int y = 0; y < h; y++) {
                    int cy = at[1] + y;
                    if (cy < 0 || cy >= height) continue;
                    for (int x = 0; x < w; x++) {
                        int cx = at[0] + x;
                        if (cx < 0 || cx >= width) continue;
                        int argb = pixels[y * w + x];
                        if ((argb >>> 24) != 0) {
                            canvas[cy * width + cx] = argb;
                        }
                    }
                }
                composed = i;
            }
        }

        /** Disposes the frame after it was shown, as its disposal method says. */
        private void dispose(int i) {
            String disposal = disposals.get(i);
            int[] at = placements.get(i);
            if ("restoreToPrevious".equals(disposal) && beforeLast != null) {
                canvas = beforeLast;
            } else if ("restoreToBackgroundColor".equals(disposal)) {
                for (int y = Math.max(0, at[1]); y < Math.min(height, at[1] + at[3]); y++) {
                    Arrays.fill(canvas, y * width + Math.max(0, at[0]), y * width + Math.min(width, at[0] + at[2]), 0);
                }
            }
            beforeLast = null;
        }
    }

    /** The decoder of the handle; a freed or unknown handle reads as an empty GIF, as the natives answer 0. */
    private static Gif gif(long handle) {
        Gif gif = open.get(handle);
        return gif == null ? new Gif() : gif;
    }

    static long openFile(String filePath, boolean isBehindImage) throws GifIOException {
        byte[] data;
        try {
            data = Files.readAllBytes(Paths.get(filePath));
        } catch (IOException e) {
            throw GifErrorCodes.exception(OPEN_FAILED);
        }
        return open(data);
    }

    static long openStream(InputStream in, boolean isBehindImage) throws GifIOException {
        return open(readAll(in));
    }

    static long openFd(FileDescriptor fd, long offset, boolean isBehindImage) throws GifIOException {
        FileInputStream in = new FileInputStream(fd);
        try {
            in.getChannel().position(offset);
        } catch (IOException e) {
            throw GifErrorCodes.exception(READ_FAILED);
        }
        return open(readAll(in));
    }

    private static byte[] readAll(InputStream in) throws GifIOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw GifErrorCodes.exception(READ_FAILED);
        }
    }

    /** Reads the GIF's screen and every frame's metadata; the pixels are decoded when a frame is drawn. */
    private static long open(byte[] data) throws GifIOException {
        if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw GifErrorCodes.exception(NOT_GIF_FILE);
        }
        Gif gif = new Gif();
        try {
            ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            gif.reader = readers.next();
            gif.reader.setInput(iis, false);
            Node screen = child(gif.reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
                    "LogicalScreenDescriptor");
            gif.width = intAttr(screen, "logicalScreenWidth", 0);
            gif.height = intAttr(screen, "logicalScreenHeight", 0);
            int count = gif.reader.getNumImages(true);
            for (int i = 0; i < count; i++) {
                IIOMetadata meta = gif.reader.getImageMetadata(i);
                Node tree = meta.getAsTree("javax_imageio_gif_image_1.0");
                Node desc = child(tree, "ImageDescriptor");
                int[] at = {intAttr(desc, "imageLeftPosition", 0), intAttr(desc, "imageTopPosition", 0),
                        intAttr(desc, "imageWidth", 0), intAttr(desc, "imageHeight", 0)};
                if (i == 0) {
                    if (gif.width <= 0 || gif.height <= 0) {
                        gif.width = at[0] + at[2];
                        gif.height = at[1] + at[3];
                    }
                    gif.loopCount = loopCount(tree);
                    if (at[0] > 0 || at[1] > 0 || at[0] + at[2] < gif.width || at[1] + at[3] < gif.height) {
                        gif.opaque = false;
                    }
                }
                Node control = child(tree, "GraphicControlExtension");
                gif.disposals.add(control == null ? "none" : attr(control, "disposalMethod", "none"));
                int delayCs = control == null ? 0 : intAttr(control, "delayTime", 0);
                gif.delays.add(delayCs <= 0 ? DEFAULT_DELAY_MS : delayCs * 10);
                if (control != null && "TRUE".equalsIgnoreCase(attr(control, "transparentColorFlag", "FALSE"))) {
                    gif.opaque = false;
                }
                gif.placements.add(at);
            }
            if (count == 0 || gif.width <= 0 || gif.height <= 0) {
                throw GifErrorCodes.exception(READ_FAILED);
            }
            gif.composeTo(0);
        } catch (GifIOException e) {
            close(gif);
            throw e;
        } catch (Exception e) {
            close(gif);
            throw GifErrorCodes.exception(READ_FAILED);
        }
        long handle = nextHandle.getAndIncrement();
        open.put(handle, gif);
        return handle;
    }

    private static void close(Gif gif) {
        if (gif.reader != null) {
            gif.reader.dispose();
            gif.reader = null;
        }
    }

    private static int loopCount(Node imageTree) {
        Node extensions = child(imageTree, "ApplicationExtensions");
        if (extensions == null) {
            return 1;
        }
        for (Node n = extensions.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("NETSCAPE".equals(attr(n, "applicationID", "")) && n instanceof javax.imageio.metadata.IIOMetadataNode) {
                Object user = ((javax.imageio.metadata.IIOMetadataNode) n).getUserObject();
                if (user instanceof byte[] && ((byte[]) user).length >= 3) {
                    byte[] b = (byte[]) user;
                    return (b[1] & 0xff) | ((b[2] & 0xff) << 8);
                }
            }
        }
        return 1;
    }

    private static Node child(Node node, String name) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) {
                return n;
            }
        }
        return null;
    }

    private static String attr(Node node, String name, String fallback) {
        NamedNodeMap attrs = node.getAttributes();
        Node a = attrs == null ? null : attrs.getNamedItem(name);
        return a == null ? fallback : a.getNodeValue();
    }

    private static int intAttr(Node node, String name, int fallback) {
        try {
            return Integer.parseInt(attr(node, name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Writes frame index of the GIF into the bitmap, down-sampled by the sample size. */
    private static void draw(Gif gif, int index, Bitmap buffer) {
        try {
            gif.composeTo(index);
        } catch (IOException e) {
            throw new IllegalStateException("GIF frame " + index + " does not decode", e);
        }
        int[] frame = gif.canvas;
        int s = Math.max(1, gif.sampleSize);
        int w = Math.min(buffer.getWidth(), (gif.width + s - 1) / s);
        int h = Math.min(buffer.getHeight(), (gif.height + s - 1) / s);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            int sy = Math.min(gif.height - 1, y * s);
            for (int x = 0; x < w; x++) {
                row[x] = frame[sy * gif.width + Math.min(gif.width - 1, x * s)];
            }
            buffer.setPixels(row, 0, w, 0, y, w, 1);
        }
        gif.current = index;
        gif.frameShownAt = System.currentTimeMillis();
    }

    static int getFrameDuration(long handle, int index) {
        Gif gif = gif(handle);
        return index >= 0 && index < gif.delays.size() ? gif.delays.get(index) : 0;
    }

    static int[] getFrameDurations(long handle) {
        Gif gif = gif(handle);
        int[] delays = new int[gif.delays.size()];
        for (int i = 0; i < delays.length; i++) {
            delays[i] = gif.delays.get(i);
        }
        return delays;
    }

    static int getNumberOfFrames(long handle) {
        return gif(handle).frameCount();
    }

    static int getDuration(long handle) {
        int sum = 0;
        for (int d : gif(handle).delays) {
            sum += d;
        }
        return sum;
    }

    static int getHeight(long handle) {
        return gif(handle).height;
    }

    static int getWidth(long handle) {
        return gif(handle).width;
    }

    static int getLoopCount(long handle) {
        return gif(handle).loopCount;
    }

    static boolean isOpaque(long handle) {
        return gif(handle).opaque;
    }

    static boolean reset(long handle) {
        Gif gif = gif(handle);
        gif.current = -1;
        gif.savedRemainder = 0;
        return true;
    }

    /** Renders the frame after the current one (the first after the last) and returns its delay in ms. */
    static long renderFrame(long handle, Bitmap frameBuffer) {
        Gif gif = gif(handle);
        if ((gif.frameCount() == 0)) {
            return -1;
        }
        int next = (gif.current + 1) % gif.frameCount();
        draw(gif, next, frameBuffer);
        return gif.delays.get(next);
    }

    static void free(long handle) {
        Gif gif = open.remove(handle);
        if (gif != null) {
            close(gif);
        }
    }

    /** Keeps how much of the current frame's delay was still to run. */
    static void saveRemainder(long handle) {
        Gif gif = gif(handle);
        if (gif.current >= 0) {
            long shown = System.currentTimeMillis() - gif.frameShownAt;
            gif.savedRemainder = Math.max(0, gif.delays.get(gif.current) - shown);
        }
    }

    static long[] getSavedState(long handle) {
        Gif gif = gif(handle);
        return new long[]{gif.current, gif.savedRemainder};
    }

    static int getCurrentFrameIndex(long handle) {
        return gif(handle).current;
    }

    static long restoreRemainder(long handle) {
        Gif gif = gif(handle);
        long remainder = gif.savedRemainder;
        gif.savedRemainder = 0;
        return remainder;
    }

    /** Renders the saved frame again; returns 0, or -1 when the state does not fit this GIF. */
    static int restoreSavedState(long handle, long[] savedState, Bitmap buffer) {
        Gif gif = gif(handle);
        if (savedState == null || savedState.length < 2 || savedState[0] >= gif.frameCount()) {
            return -1;
        }
        if (savedState[0] >= 0) {
            draw(gif, (int) savedState[0], buffer);
        } else {
            gif.current = -1;
        }
        gif.savedRemainder = savedState[1];
        return 0;
    }

    static void seekToFrame(long handle, int frameIndex, Bitmap buffer, int outputSurface) {
        Gif gif = gif(handle);
        if ((gif.frameCount() == 0)) {
            return;
        }
        draw(gif, Math.max(0, Math.min(frameIndex, gif.frameCount() - 1)), buffer);
    }

    static void setOptions(long handle, char sampleSize, boolean isBehindImage) {
        Gif gif = open.get(handle);
        if (gif != null) {
            gif.sampleSize = Math.max(1, sampleSize);
        }
    }

    static int getNativeErrorCode(long handle) {
        return 0;
    }
}
