/*
 * Static list of frames shared across the process. init clears it for a new session, add appends,
 * and getAll returns the live list in insertion order; all three lock on the class.
 */
package store;

import java.util.ArrayList;

import com.elrirel.data.compositor_entity.BitmapIsFrame;

/**
 * The frames the compositor saved in the current editing session (each a cached bitmap under its
 * token, with the frame it stands for); init starts a new session with none.
 */
public class FrameStore {
    private static final ArrayList<BitmapIsFrame> frames = new ArrayList<>();

    public static synchronized void init() {
        frames.clear();
    }

    public static synchronized void add(BitmapIsFrame frame) {
        frames.add(frame);
    }

    /** The saved frames, in the order they were saved. */
    public static synchronized ArrayList<BitmapIsFrame> getAll() {
        return frames;
    }
}
