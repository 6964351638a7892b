/*
 * Shrinks GIF files until each fits under a byte limit, then saves the result to a gallery album.
 * compressAll walks the items in order, reports progress and tallies each outcome from compressOne
 * into a BatchResult. compressOne checks the source, saves it as is when it already fits, and
 * otherwise re-encodes it into one temporary file, following SizeTargets plans from largest to
 * smallest until the output fits or the plans run out. encodeGif writes the frames through the
 * native encoder and stops early once the file passes the limit. Interruption is checked between
 * steps and ends the batch with a partial result.
 */
package layout.compressimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.utils.GifAlbumExporter;
import com.elrirel.utils.BucketReducer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import layout.mydrawbles.GifInfoHandle;

public final class GifCompressor {

    public static final class BatchResult {
        public int successCount;

        public int overLimitCount;

        public int failCount;

        /**
         * Size of the file saved most recently; the panel shows it only when the batch is one
         * item.
         */
        public long lastSize;
    }

    public static BatchResult compressAll(
            Context context,
            List<String> items,
            long targetBytes,
            IntConsumer onProgress) {
        BatchResult result = new BatchResult();
        // An interrupt stops the loop before the next item starts, and the panel counts the items
        // that never ran as cancelled.
        for (int i = 0; i < items.size() && !Thread.currentThread().isInterrupted(); i++) {
            onProgress.accept(i + 1);
            try {
                long savedSize = compressOne(context, items.get(i), targetBytes);
                // compressOne returns 0 when even the smallest plan is over the limit.
                if (savedSize > 0) {
                    result.successCount++;
                    result.lastSize = savedSize;
                } else {
                    result.overLimitCount++;
                }
            } catch (InterruptedException ignored) {
                // Sets the interrupt flag again and returns the partial counts; the item that was
                // running is counted nowhere, so it shows up as cancelled.
                Thread.currentThread().interrupt();
                return result;
            } catch (Exception error) {
                Log.w("TargetGifCompressor", "GIF compression failed for item " + (i + 1), error);
                result.failCount++;
            }
        }
        return result;
    }

    public static long compressOne(Context context, String item, long targetBytes) throws Exception {
        checkInterrupted();
        File source;
        if (item.startsWith("file://")) {
            source = new File(Uri.parse(item).getPath());
        } else {
            source = new File(item);
        }
        // Checks the header before the decoder opens the file, so a non-GIF fails early.
        checkGifHeader(source, false);

        GifInfoHandle handle = new GifInfoHandle();
        File outputFile = null;
        try {
            handle.open(source.getAbsolutePath(), false);
            int sourceWidth = handle.getWidth();
            int sourceHeight = handle.getHeight();
            int sourceFrames = handle.getNumberOfFrames();
            if (sourceWidth < 1 || sourceHeight < 1 || sourceFrames < 1) {
                throw new IOException("Invalid GIF");
            }

            long sourceSize = source.length();
            // A source already within the limit is saved unchanged, with no re-encoding.
            if (sourceSize <= targetBytes) {
                saveToGallery(context, source, source.getName(), sourceSize);
                return sourceSize;
            }
            // A limit under 14 bytes can never pass checkGifHeader's minimum length, so it counts
            // as over the limit at once.
            if (targetBytes < 14) {
                return 0;
            }

            // Each attempt overwrites one cache file, which the finally block deletes on every
            // exit path.
            outputFile = File.createTempFile("gif-limit-", ".gif", context.getCacheDir());
            List<Integer> delays = new ArrayList<>(sourceFrames);
            for (int delay : handle.getFrameDurations()) {
                delays.add(delay);
            }

            SizeTargets.ScalePlan plan = SizeTargets.newPlan(
                    sourceWidth,
                    sourceHeight,
                    sourceFrames);
            while (plan != null) {
                checkInterrupted();
                encodeGif(handle, delays, outputFile, plan, targetBytes);
                long outputSize = outputFile.length();
                if (outputSize <= targetBytes) {
                    // The output must end with the trailer byte, which shows that the encoder
                    // finished writing the file.
                    checkGifHeader(outputFile, true);
                    saveToGallery(context, outputFile, source.getName(), outputSize);
                    return outputSize;
                }
                plan = plan.nextStep();
            }
            return 0;
        } finally {
            handle.recycle();
            if (outputFile != null) {
                outputFile.delete();
            }
        }
    }

    public static void encodeGif(
            GifInfoHandle handle,
            List<Integer> delays,
            File outputFile,
            SizeTargets.ScalePlan config,
            long targetBytes) throws IOException, InterruptedException {
        // When frames are dropped, BucketReducer supplies the reduced list of delays.
        List<Integer> reducedDelays = config.frameCount == delays.size()
                ? delays
                : BucketReducer.reduceToBuckets(delays, config.frameCount);

        // One bitmap at the output size is reused for every decoded frame.
        Bitmap reusableFrame = Bitmap.createBitmap(
                config.outWidth,
                config.outHeight,
                Bitmap.Config.ARGB_8888);
        // Stays 0 until the encoder starts, so the finally block finishes only an encoder that was
        // begun.
        long encoder = 0;
        try {
            encoder = MyGifMaker.beginGifWithSize(
                    config.outWidth,
                    config.outHeight,
                    handle.getLoopCount2(),
                    0,
                    outputFile.getAbsolutePath(),
                    true,
                    0);
            if (encoder == 0) {
                throw new IOException("Could not start GIF encoder");
            }

            int sourceFrames = delays.size();
            int outputIndex = 0;
            for (int sourceIndex = 0; sourceIndex < sourceFrames; sourceIndex++) {
                checkInterrupted();
                // Only evenly spaced source frames are written when the frame count is reduced.
                long frameCursor = (long) outputIndex * sourceFrames / config.frameCount;
                // With 10 source frames and a frame count of 4, the cursors are 0, 2, 5 and 7, so
                // only those source indexes are written.
                if (frameCursor != sourceIndex) {
                    continue;
                }
                outputIndex++;
                handle.seekToFrame(reusableFrame, sourceIndex);
                int frameDelay = reducedDelays.get(sourceIndex);
                // Long delays are split over several identical frames.
                while (frameDelay > 655350) {
                    checkInterrupted();
                    // For example, a delay of 1,400,000 is written as 655350, then 655350, then
                    // 89300.
                    MyGifMaker.encodeGifFrame(encoder, reusableFrame, 655350);
                    frameDelay -= 655350;
                }
                MyGifMaker.encodeGifFrame(encoder, reusableFrame, frameDelay);
                // Once the output is over the limit, this attempt has already failed, so encoding
                // stops; the caller sees the oversized length and moves to the next plan.
                if (outputFile.length() > targetBytes) {
                    return;
                }
            }
        } finally {
            if (encoder != 0) {
                MyGifMaker.finishEncodeGif(encoder);
            }
            reusableFrame.recycle();
        }
    }

    public static void saveToGallery(
            Context context,
            File outputFile,
            String sourceName,
            long expectedSize) throws IOException, InterruptedException {
        String baseName = sourceName;
        // Cuts the extension only when a dot comes after the first character, replaces any
        // character other than letters, digits, space, underscore, dot and hyphen, and keeps at
        // most 36 code points so surrogate pairs stay whole: "my cat!.gif" becomes "GIF_my
        // cat__<millis>.gif".
        int extensionIndex = baseName.lastIndexOf('.');
        if (extensionIndex > 0) {
            baseName = baseName.substring(0, extensionIndex);
        }
        baseName = baseName.replaceAll("[^\\p{L}\\p{N} _.-]", "_");
        int firstCodePoint = 0;
        int codePointCount = baseName.codePointCount(0, baseName.length());
        int endCodePoint = Math.min(36, codePointCount);
        int endIndex = baseName.offsetByCodePoints(0, endCodePoint);
        String displayName = "GIF_" + baseName.substring(firstCodePoint, endIndex)
                + "_" + System.currentTimeMillis() + ".gif";
        int labelResId = context.getApplicationInfo().labelRes;
        // The album is named after the app label, or after the package name when there is no label
        // resource.
        String albumName = labelResId == 0
                ? context.getPackageName()
                : context.getString(labelResId);
        GifAlbumExporter.saveGifToAlbumSized(
                context,
                outputFile,
                displayName,
                albumName,
                expectedSize);
    }

    public static void checkGifHeader(File file, boolean requireTrailer) throws IOException {
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            // Files shorter than 14 bytes, or whose first four bytes read as a big-endian int do
            // not match the constant, are rejected.
            if (input.length() < 14 || input.readInt() != 0x47494638) {
                throw new IOException("Invalid GIF header");
            }
            if (requireTrailer) {
                input.seek(input.length() - 1);
                if (input.read() != 0x3b) {
                    throw new IOException("Incomplete GIF");
                }
            }
        }
    }

    /**
     * Checks the interrupt flag without clearing it and turns it into an exception, which unwinds
     * the encoding through the finally blocks.
     */
    public static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }
}
