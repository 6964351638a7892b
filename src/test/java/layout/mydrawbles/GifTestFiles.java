/*
 * Builds animated GIFs for tests with the JDK's javax.imageio GIF writer. All frames are written
 * as one sequence on one output stream. Each frame is filled with a single colour and gets its own
 * graphics-control metadata holding its delay. Tests can then predict exactly which colour and
 * delay every frame has.
 */
package layout.mydrawbles;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** Writes GIFs for the tests with the JDK's own GIF writer: one solid colour a frame, each with its delay. */
public final class GifTestFiles {
    private GifTestFiles() {
    }

    /**
     * colors and delaysMs run in parallel: there is one frame per colour, and delaysMs needs at
     * least that many entries. The same file is returned, so a call can be used inline.
     */
    public static File write(File file, int width, int height, int[] colors, int[] delaysMs) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            // Passing null leaves the stream metadata to the writer's defaults.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < colors.length; i++) {
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        image.setRGB(x, y, colors[i]);
                    }
                }
                // The frame's default metadata is taken as its native tree, a
                // GraphicControlExtension node is appended to it, and the tree is written back so
                // the delay is stored with the frame.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                String format = meta.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                // Transparency is off, so colour index 0 draws like any other colour.
                control.setAttribute("transparentColorFlag", "FALSE");
                // GIF stores delays in hundredths of a second, so milliseconds are divided by 10
                // and truncated: 100 ms becomes 10, and 55 ms becomes 5.
                control.setAttribute("delayTime", String.valueOf(delaysMs[i] / 10));
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                meta.setFromTree(format, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        } finally {
            // The writer is disposed of even when writing fails; the stream is closed by the
            // try-with-resources.
            writer.dispose();
        }
        return file;
    }
}
