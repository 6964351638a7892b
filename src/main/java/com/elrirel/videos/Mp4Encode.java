/*
 * Feeds bitmaps into a MediaCodec encoder and moves its output into a MediaMuxer. prepare must run
 * first. Each addFrame converts one bitmap into the codec's input image, queues it at frameIndex
 * times frameUs and drains any ready output. finish queues end of stream, drains to the end and
 * releases both. The muxer track is added only when the codec reports its output format.
 */
package com.elrirel.videos;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Encodes bitmaps, one a frame at a fixed frame rate, into a video file with the platform's encoder
 * (MediaCodec) and muxer: H.264 in MP4, or VP8 in WebM.
 */
public class Mp4Encode {
    private final String outPath;
    private MediaCodec codec;
    private MediaMuxer muxer;
    private int track = -1;
    private int width;
    private int height;
    /**
     * Microseconds between frames; with fps 0 it is 1000000 / 10 = 100000, with 30 it is 33333.
     */
    private long frameUs;
    private long frameIndex;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public Mp4Encode(String outPath) {
        this.outPath = outPath;
    }

    /**
     * Opens the encoder for frames of the size (rounded down to even) shown at fps frames a second
     * (0: 10). bitRate 0 picks one from the size; rotation is the angle written into the file.
     */
    public void prepare(int width, int height, float fps, int bitRate, int rotation, boolean evenSize,
                        boolean withAudio, boolean webm) throws IOException {
        // Clearing the lowest bit rounds down to even, e.g. 721 becomes 720, as 4:2:0 chroma
        // covers 2 by 2 pixel blocks.
        this.width = evenSize ? width & ~1 : width;
        this.height = evenSize ? height & ~1 : height;
        float rate = fps > 0 ? fps : 10f;
        frameUs = (long) (1000000L / rate);
        String mime = webm ? MediaFormat.MIMETYPE_VIDEO_VP8 : MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaFormat format = MediaFormat.createVideoFormat(mime, this.width, this.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // Default is width times height times 4 bits a second: 1280x720 gives 3686400, while
        // 320x240 gives 307200 and so gets the 500000 floor.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate > 0 ? bitRate : Math.max(500000, this.width * this.height * 4));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, Math.max(1, Math.round(rate)));
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(mime);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        muxer = new MediaMuxer(outPath, webm ? MediaMuxer.OutputFormat.MUXER_OUTPUT_WEBM : MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        if (rotation != 0) {
            muxer.setOrientationHint(rotation);
        }
    }

    /** Encodes the next frame (scaled to the video size when it differs). */
    public void addFrame(Bitmap bitmap) {
        if (codec == null || bitmap == null) {
            return;
        }
        Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Timeout -1 blocks until the encoder frees an input buffer.
        int index = codec.dequeueInputBuffer(-1);
        Image image = codec.getInputImage(index);
        writeYuv(frame, image);
        // Size is the 4:2:0 frame, so 720x480 gives 518400 bytes; the third frame at 30 fps is
        // stamped 2 * 33333 = 66666 us.
        codec.queueInputBuffer(index, 0, width * height * 3 / 2, frameIndex * frameUs, 0);
        frameIndex++;
        // Only the scaled copy made here is recycled; the caller's bitmap is left alone.
        if (frame != bitmap) {
            frame.recycle();
        }
        // Pulls whatever output is ready without waiting; finish collects the rest.
        drain(false);
    }

    /** Ends the stream, writes the file and frees the encoder. */
    public void finish() {
        if (codec == null) {
            return;
        }
        try {
            int index = codec.dequeueInputBuffer(-1);
            codec.queueInputBuffer(index, 0, 0, frameIndex * frameUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        } finally {
            codec.stop();
            codec.release();
            codec = null;
            // The muxer was started only once a track was added; stopping a MediaMuxer that never
            // started throws, so stop is skipped then.
            if (track >= 0) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }

    private void drain(boolean toEnd) {
        while (true) {
            // While encoding it polls once and leaves on an empty poll; at the end it waits 10 ms
            // a poll and loops until the end-of-stream buffer.
            int index = codec.dequeueOutputBuffer(info, toEnd ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!toEnd) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Reported before the first encoded sample; only now can the track be added and
                // the muxer started.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec config data is skipped, as the muxer takes it from the output format;
                // empty buffers and samples before the track exists are dropped.
                if (!config && info.size > 0 && track >= 0 && data != null) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** BT.601 conversion of the ARGB pixels into the encoder's Y, U and V planes. */
    private void writeYuv(Bitmap frame, Image image) {
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        Image.Plane[] planes = image.getPlanes();
        for (int p = 0; p < 3; p++) {
            ByteBuffer buf = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            // Chroma planes are half size each way, and each chroma sample takes the top-left
            // pixel of its 2 by 2 block.
            int shift = p == 0 ? 0 : 1;
            int w = width >> shift;
            int h = height >> shift;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = argb[(y << shift) * width + (x << shift)];
                    int r = (c >> 16) & 0xff;
                    int g = (c >> 8) & 0xff;
                    int b = c & 0xff;
                    int v;
                    if (p == 0) {
                        // Integer BT.601 studio range: white (255,255,255) gives Y 235, U and V
                        // 128; alpha is ignored.
                        v = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                    } else if (p == 1) {
                        v = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    } else {
                        v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    }
                    // Row and pixel strides place the byte whatever the plane layout, interleaved
                    // chroma with pixel stride 2 included; values are clamped to 0..255.
                    buf.put(y * rowStride + x * pixelStride, (byte) Math.max(0, Math.min(255, v)));
                }
            }
        }
    }
}
