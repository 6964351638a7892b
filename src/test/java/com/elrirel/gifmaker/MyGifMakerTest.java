/*
 * Checks MyGifMaker by decoding its output with the JDK's ImageIO. A test GIF is opened through
 * GifInfoHandle, drawn by a MatrixFrameDrawable, scaled and committed. The file is then compared
 * for frame count, size, centre-pixel colour and per-frame delays. Result captures onFinished and
 * releases a latch, because commit reports through the listener and the test has to wait for it.
 * Other tests cover calling generate with nothing added, a single still frame that becomes a PNG,
 * and the 600-pixel cap applied by beginWithScaledSize.
 */
package com.elrirel.gifmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MatrixData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.gifdrawable.MatrixFrameDrawable;
import app.gifdrawable.StaticImageDrawable;
import app.lorrelin.MySetting;
import layout.mydrawbles.GifInfoHandle;
import layout.mydrawbles.GifTestFiles;

// Job 2: make a GIF with MyGifMaker from a decoded GIF, scaled to a new size; the result is read back
// with the JDK's own GIF reader. The app's own Application runs (as AppStart): generate saves into
// the app's folder, which it sets up.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.elrirel.AppBootstrap"})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyGifMakerTest {
    // Holds the source GIFs written for each test and is deleted after it.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static class Result implements MyGifMaker.GenerateListener {
        /**
         * The count is one, so the first onFinished releases a waiting await.
         */
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        String path;
        MyGifMaker.eGeneratePictureType type;

        public void onBegin() {
        }

        public void onProgress(float percent) {
        }

        /**
         * The fields are set before countDown, so the test thread sees them once await returns.
         */
        public void onFinished(boolean success, String path, MyGifMaker.eGeneratePictureType type, MySize size) {
            this.success = success;
            this.path = path;
            this.type = type;
            done.countDown();
        }

        /**
         * Never cancels, so a run always goes on to onFinished.
         */
        public boolean isCancelled() {
            return false;
        }
    }

    @Test
    public void makesAScaledGifWithTheSourceFramesAndDelays() throws Exception {
        // The source is 40×20 pixels with three solid-colour frames, and its delays are 100, 300
        // and 200 ms.
        File source = GifTestFiles.write(tmp.newFile("in.gif"), 40, 20,
                new int[]{0x00ff00, 0xff0000, 0x0000ff}, new int[]{100, 300, 200});
        GifInfoHandle handle = new GifInfoHandle();
        handle.open(source.getAbsolutePath(), false);

        MyGifMaker maker = new MyGifMaker(10);
        // The clip rectangle matches the 20×10 output, which is half the source size on each side.
        maker.addDrawResource(new MatrixFrameDrawable("in", 10, handle, 0, true,
                new Matrix(), new Matrix(), new Rect(0, 0, 20, 10), "in.gif"));
        maker.beginWithSize(new MySize(20, 10), 100, 0, 1f, true);
        Result result = new Result();
        maker.commit(false, result, RuntimeEnvironment.getApplication());
        // await returns false if twenty seconds pass without onFinished, which fails the test
        // instead of hanging it.
        assertTrue(result.done.await(20, TimeUnit.SECONDS));

        assertTrue(result.success);
        assertEquals(MyGifMaker.eGeneratePictureType.Gif, result.type);
        assertTrue(result.path.endsWith(".gif"));
        assertFalse(new File(result.path + ".tmp").exists());
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(result.path))) {
            reader.setInput(in);
            // Passing true makes the reader scan the whole stream to count the frames.
            assertEquals(3, reader.getNumImages(true));
            // getRGB returns ARGB, so each source colour gains an opaque alpha byte; for example,
            // 0x00ff00 becomes 0xff00ff00.
            int[] expected = {0xff00ff00, 0xffff0000, 0xff0000ff};
            for (int i = 0; i < 3; i++) {
                BufferedImage frame = reader.read(i);
                assertEquals(20, frame.getWidth());
                assertEquals(10, frame.getHeight());
                // (10, 5) is the centre of the 20×10 frame, so the sample is taken away from the
                // scaled edges.
                assertEquals(expected[i], frame.getRGB(10, 5));
            }
            // Each frame keeps its own delay; the three delays are not evened out.
            assertEquals(java.util.Arrays.asList(100, 300, 200), delays(reader));
        }
    }

    @Test
    public void generateWithoutFramesFails() throws Exception {
        MyGifMaker maker = new MyGifMaker(100);
        maker.beginWithSize(new MySize(10, 10), 100, 0, 1f, true);
        Result result = new Result();
        // no resource was added and no timing computed: nothing is written
        assertNull(maker.generate(null, result));
        assertFalse(result.success);
        assertNull(result.path);
    }

    @Test
    public void aStillFrameIsAPngAndACappedMakeShrinksToTheCap() throws Exception {
        // one still picture, the "extra" flag off (as the compress screen sets it for one frame): a PNG
        MySetting.getInstance().setFlagExtra(false);
        Bitmap still = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        still.eraseColor(0xff00ff00);
        MyGifMaker maker = new MyGifMaker(10);
        maker.addDrawResource(new StaticImageDrawable(still, 0, new MatrixData(), new RectF(0, 0, 1, 1)));
        maker.beginWithSize(new MySize(30, 20), 0, 0, 1f, false);
        Result png = new Result();
        maker.commit(false, png, RuntimeEnvironment.getApplication());
        assertTrue(png.done.await(20, TimeUnit.SECONDS));
        assertEquals(MyGifMaker.eGeneratePictureType.PNG, png.type);
        // (15, 10) is the centre of the 30×20 picture.
        assertEquals(0xff00ff00, ImageIO.read(new File(png.path)).getRGB(15, 10));

        // two frames with the size cap on: at most 600 on the longer side
        GifInfoHandle handle = new GifInfoHandle();
        handle.open(GifTestFiles.write(tmp.newFile("big.gif"), 800, 400, new int[]{0xff0000, 0x0000ff},
                new int[]{100, 100}).getAbsolutePath(), false);
        maker = new MyGifMaker(10);
        maker.addDrawResource(new MatrixFrameDrawable("big", 10, handle, 0, true,
                new Matrix(), new Matrix(), new Rect(0, 0, 800, 400), "big.gif"));
        // The source is 800×400, so its longer side is over the cap.
        maker.beginWithScaledSize(new MySize(800, 400), 100, 0, new MySize(800, 400), true);
        Result gif = new Result();
        maker.commit(false, gif, RuntimeEnvironment.getApplication());
        assertTrue(gif.done.await(20, TimeUnit.SECONDS));
        // ImageIO.read decodes only the first frame, which is enough to check the size.
        BufferedImage first = ImageIO.read(new File(gif.path));
        // Scaling by 600 / 800 = 0.75 turns 800×400 into 600×300, keeping the 2:1 shape.
        assertEquals(600, first.getWidth());
        assertEquals(300, first.getHeight());
    }

    // Reads each frame's GIF metadata tree and collects the delayTime of its
    // GraphicControlExtension. GIF stores this in hundredths of a second, so it is multiplied by
    // 10 to get milliseconds; for example, 30 becomes 300. A frame without that node adds nothing,
    // so the list can be shorter than the frame count.
    private static java.util.List<Integer> delays(ImageReader reader) throws Exception {
        java.util.List<Integer> delays = new java.util.ArrayList<>();
        for (int i = 0; i < reader.getNumImages(true); i++) {
            org.w3c.dom.Node tree = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            for (org.w3c.dom.Node n = tree.getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("GraphicControlExtension".equals(n.getNodeName())) {
                    delays.add(10 * Integer.parseInt(n.getAttributes().getNamedItem("delayTime").getNodeValue()));
                }
            }
        }
        return delays;
    }
}
