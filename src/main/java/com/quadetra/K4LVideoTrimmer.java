/*
 * Builds its layout in code: an optional info line, a start bar, an end bar and cancel and ok
 * buttons. Both bars count milliseconds, and their maximum is the duration read in setVideoURI.
 * Every user move goes through setRange, which corrects the other bar and refreshes the info line.
 * The ExoPlayer instance is created once, prepared again for each new video, and freed only by
 * release.
 */
package com.quadetra;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrirel.data.maker_entity.VideoToGifItem;
import com.elrirel.utils.AppLog;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.util.ArrayList;
import java.util.Locale;

import trimmer.OnCreateGifFinishListener;
import trimmer.TrimVideoListener;
import trimmer.VideoListener;

/**
 * Video trimmer view: opens a video, lets the user pick the start and end of the range kept (no
 * longer than the maximum duration, in seconds) with two seek bars, and on confirm makes the
 * range into a GIF item (frames every 100 ms) handed to its listeners; cancel tells the trim
 * listener.
 */
public class K4LVideoTrimmer extends FrameLayout {
    private static final String TAG = "K4LVideoTrimmer";
    /** Frames per second the trimmed range is taken at. */
    private static final float GIF_FRAME_RATE = 10f;

    public SimpleExoPlayer mPlayer;
    private final TextView infoText;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private TrimVideoListener trimListener;
    private VideoListener videoListener;
    private OnCreateGifFinishListener finishListener;
    /**
     * Milliseconds; Integer.MAX_VALUE means no limit until setMaxDuration is called.
     */
    private int maxDurationMs = Integer.MAX_VALUE;
    private Uri videoUri;
    private long durationMs;
    private int videoWidth;
    private int videoHeight;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        infoText = new TextView(context);
        infoText.setVisibility(View.GONE);
        startBar = new SeekBar(context);
        endBar = new SeekBar(context);
        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setRange's own setProgress calls arrive with fromUser false, so they don't loop
                // back here.
                if (fromUser) {
                    // Passes both bars' current values and which one the user moved.
                    setRange(startBar.getProgress(), endBar.getProgress(), seekBar == startBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(onChange);
        endBar.setOnSeekBarChangeListener(onChange);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> onCancelClicked());
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onSaveClicked());
        buttons.addView(cancel);
        buttons.addView(ok);
        column.addView(infoText);
        column.addView(startBar);
        column.addView(endBar);
        column.addView(buttons);
        addView(column);
    }

    /** The longest range kept, in seconds. */
    public void setMaxDuration(int seconds) {
        // 30 seconds becomes 30000, the same unit as the bars' progress.
        maxDurationMs = seconds * 1000;
    }

    public void setOnTrimVideoListener(TrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setCreateGifFinishListener(OnCreateGifFinishListener listener) {
        finishListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Opens the video: reads its length and size, prepares the player and selects the longest allowed range from the start. */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            // A missing or non-numeric value parses to 0, so an unreadable duration leaves both
            // bars with maximum 0.
            durationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A video stored rotated has its sides swapped so width and height describe it as
            // shown: 1920x1080 at 90 becomes 1080x1920.
            if ("90".equals(rotation) || "270".equals(rotation)) {
                int w = videoWidth;
                videoWidth = videoHeight;
                videoHeight = w;
            }
        } catch (RuntimeException e) {
            AppLog.errorWithThrowable(TAG, e);
        } finally {
            // Release has its own try, so a failure there is ignored.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // Reused across videos; only release sets it back to null.
        if (mPlayer == null) {
            mPlayer = ExoPlayerFactory.newSimpleInstance(getContext(),
                    new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(null)), new DefaultLoadControl());
        }
        mPlayer.prepare(new ExtractorMediaSource.Factory(new DefaultDataSourceFactory(getContext(), TAG, null)).createMediaSource(uri));
        int max = (int) Math.max(0, durationMs);
        startBar.setMax(max);
        endBar.setMax(max);
        // The start is treated as moved: with 12 s of video and a 5 s limit the range becomes 0 to
        // 5000 ms.
        setRange(0, max, true);
        if (videoListener != null) {
            videoListener.onVideoPrepared();
        }
    }

    /** Keeps start before end and the range within the maximum; the bar not moved gives way. */
    private void setRange(int start, int end, boolean startMoved) {
        // The bar the user moved wins: dragging start to 4000 past an end at 3000 pushes end to
        // 4000; dragging end below start pulls start down with it.
        if (start > end) {
            if (startMoved) end = start; else start = end;
        }
        // With a 5000 ms limit, start 2000 and end 9000 give end 7000 if start moved, or start
        // 4000 if end moved.
        if (end - start > maxDurationMs) {
            if (startMoved) end = start + maxDurationMs; else start = end - maxDurationMs;
        }
        startBar.setProgress(start);
        endBar.setProgress(end);
        // Reads like "0:00.0 - 0:05.0 / 0:12.0"; Locale.ROOT keeps the digits ASCII.
        infoText.setText(String.format(Locale.ROOT, "%s - %s / %s", time(start), time(end), time(durationMs)));
    }

    private void onSaveClicked() {
        if (videoUri == null) {
            return;
        }
        long start = startBar.getProgress();
        long end = endBar.getProgress();
        // A zero-length range makes no item.
        if (end <= start) {
            return;
        }
        // File URIs pass a plain path; content and other URIs pass their full string.
        String path = "file".equals(videoUri.getScheme()) ? videoUri.getPath() : videoUri.toString();
        VideoToGifItem item = new VideoToGifItem(path, start, end, GIF_FRAME_RATE, videoWidth, videoHeight);
        // Playback is paused before the listeners take over.
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
        if (trimListener != null) {
            trimListener.onGifItemCreated(item);
        }
        // Both listeners may be set; the finish listener gets the same item in a one-element list.
        if (finishListener != null) {
            ArrayList<VideoToGifItem> items = new ArrayList<>();
            items.add(item);
            finishListener.onCreateGifFinish(items);
        }
    }

    private void onCancelClicked() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
        if (trimListener != null) {
            trimListener.onCancel();
        }
    }

    /** Stops and frees the player. */
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private static long parse(String value) {
        try {
            // Null, blank or non-numeric input gives 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String time(long ms) {
        long s = ms / 1000;
        // 75450 ms gives s = 75 and shows as "1:15.4": minutes, two-digit seconds, tenths.
        return String.format(Locale.ROOT, "%d:%02d.%d", s / 60, s % 60, (ms % 1000) / 100);
    }
}
