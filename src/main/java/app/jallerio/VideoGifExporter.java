/*
 * Converts a batch of videos into GIFs saved to the device album. exportAll walks the URIs in
 * order, names each output from the video's display name, and calls exportVideo. exportVideo
 * copies the video into a cache file, encodes it with encodeVideoToGif and saves the result
 * through GifAlbumExporter. Each stage checks the thread's interrupt flag, so an interrupt aborts
 * the whole batch with InterruptedException, while an IOException or RuntimeException skips only
 * that video.
 */
package app.jallerio;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.elrirel.data.MySize;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.utils.GifAlbumExporter;
import com.elrirel.R;

import media.VideoGrabber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

public final class VideoGifExporter {

    public interface ProgressListener {
        void onProgress(int index, String name, int percent);
    }

    /**
     * Progress for each video is reported as 0, then the encoder's percentages, then 100 even when
     * that video failed. The returned list holds album URIs only for successful exports, so it can
     * be shorter than the input.
     */
    public static List<Uri> exportAll(Context context, List<Uri> videos, ProgressListener listener)
            throws InterruptedException {
        List<Uri> result = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        for (int i = 0; i < videos.size(); i++) {
            checkInterrupted();
            Uri video = videos.get(i);
            String videoName = queryDisplayName(resolver, video);
            listener.onProgress(i, videoName, 0);
            // An effectively final copy of i lets the lambda report progress under the right
            // index.
            int index = i;
            try {
                result.add(exportVideo(
                        context, video, toGifFileName(videoName),
                        p -> listener.onProgress(index, videoName, p)));
            } catch (IOException | RuntimeException e) {
                Log.w("BatchVideoGifExporter", "Could not export video " + (i + 1), e);
            }
            checkInterrupted();
            listener.onProgress(i, videoName, 100);
        }
        return result;
    }

    public static Uri exportVideo(Context context, Uri video, String gifName, IntConsumer progress)
            throws IOException, InterruptedException {
        // The video is copied into a cache file because the grabber opens media by path. Both
        // temporary files are deleted in the finally block whatever the outcome, after the album
        // save has run.
        File source = File.createTempFile("batch-video-", ".media", context.getCacheDir());
        File target = null;
        try {
            try (InputStream in = context.getContentResolver().openInputStream(video);
                 OutputStream out = new FileOutputStream(source)) {
                GifAlbumExporter.copyAll(in, out);
            }
            checkInterrupted();
            target = File.createTempFile("batch-gif-", ".gif", context.getCacheDir());
            encodeVideoToGif(source, target, progress);
            checkInterrupted();
            if (target.length() < 14) {
                throw new IOException("GIF encoding produced no data");
            }
            return GifAlbumExporter.saveGifToAlbum(context, target, gifName,
                    context.getString(R.string.app_name));
        } finally {
            source.delete();
            if (target != null) {
                target.delete();
            }
        }
    }

    public static void encodeVideoToGif(File video, File gif, IntConsumer progress)
            throws IOException, InterruptedException {
        VideoGrabber grabber = new VideoGrabber(video.getAbsolutePath());
        Bitmap frame = null;
        long encoder = 0;
        try {
            if (!grabber.hasImage()) {
                throw new IOException("No video stream");
            }
            long durationMs = grabber.getVideoDurationMs();
            MySize size = grabber.getVideoSize();
            if (durationMs <= 0 || size.width <= 0 || size.height <= 0) {
                throw new IOException("Invalid video metadata");
            }
            // Frames are shrunk so the longer side is at most 480 pixels and never enlarged:
            // 1920x1080 gives scale 0.25 and a 480x270 bitmap, while 320x240 keeps its size.
            double scale = Math.min(1.0, 480.0 / Math.max(size.width, size.height));
            int width = Math.max(1, (int) Math.round(size.width * scale));
            int height = Math.max(1, (int) Math.round(size.height * scale));
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            encoder = MyGifMaker.beginGifWithSize(width, height, 0, 0, gif.getAbsolutePath(), false, 0);
            if (encoder == 0) {
                throw new IOException("Could not start GIF encoding");
            }
            int lastProgress = 0;
            // One frame is grabbed every 100 ms of video, and the final frame's delay is the
            // remaining time, raised to at least 20. For a 250 ms video, frames come at 0, 100 and
            // 200 with delays 100, 100 and 50. Progress goes 40, 80, then 99, because the
            // percentage is capped at 99 and only increases are reported.
            for (long time = 0; time < durationMs; time += 100) {
                checkInterrupted();
                if (grabber.grabFrame(frame, time, true) != 0) {
                    throw new IOException("Could not decode frame at " + time + " ms");
                }
                int delay = (int) Math.min(100, durationMs - time);
                MyGifMaker.encodeGifFrame(encoder, frame, Math.max(20, delay));
                int percent = (int) Math.min(99, (time + delay) * 100.0 / durationMs);
                if (percent > lastProgress) {
                    lastProgress = percent;
                    progress.accept(lastProgress);
                }
            }
        } finally {
            // The encoder is finished, the bitmap recycled and the grabber released even when
            // encoding fails or is interrupted.
            if (encoder != 0) {
                MyGifMaker.finishEncodeGif(encoder);
            }
            if (frame != null) {
                frame.recycle();
            }
            grabber.release();
        }
    }

    /**
     * file: URIs use their last path segment directly; other URIs ask the resolver for the display
     * name. A missing row, a null value or a RuntimeException from the query all yield an empty
     * string.
     */
    public static String queryDisplayName(ContentResolver resolver, Uri video) {
        if ("file".equals(video.getScheme()) && video.getLastPathSegment() != null) {
            return video.getLastPathSegment();
        }
        try (Cursor cursor = resolver.query(video,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
        }
        return "";
    }

    /**
     * The extension is cut only when its dot is not the first character. Unsafe filename
     * characters become underscores, names that are short or start with a dot get a GIF_ prefix,
     * and the base is cut to 48 code points. For example, "my:clip.mp4" becomes "my_clip.gif",
     * ".mp4" becomes "GIF__mp4.gif" and an empty name becomes "GIF_.gif".
     */
    public static String toGifFileName(String videoName) {
        int extension = videoName.lastIndexOf('.');
        String base = extension > 0 ? videoName.substring(0, extension) : videoName;
        base = base.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        if (base.length() < 3 || base.startsWith(".")) {
            base = "GIF_" + base.replace('.', '_');
        }
        return base.substring(0, base.offsetByCodePoints(0,
                Math.min(48, base.codePointCount(0, base.length())))) + ".gif";
    }

    /**
     * isInterrupted leaves the flag set, so later checks and callers still see the interruption.
     */
    public static void checkInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }
}
