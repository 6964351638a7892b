/*
 * Frame action that leaves the image and its size unchanged and only carries a level and an id.
 * Ids come from one counter shared by all instances, so isLaterThan orders backgrounds by
 * creation. Clone keeps the id, so a copy ranks equal to its source.
 */
package app.frame;

import android.graphics.Bitmap;

import com.elrirel.data.MySize;

import java.util.concurrent.atomic.AtomicLong;

import model.CollectionElement;
import model.Frame;
import model.FrameAction;

public final class FrameBackground implements FrameAction {
    public static final AtomicLong idSource = new AtomicLong();
    public volatile int level;
    public final long id;

    public FrameBackground(int level) {
        // incrementAndGet makes the first id 1, and each later object gets a larger id.
        this(level, idSource.incrementAndGet());
    }

    public FrameBackground(int level, long id) {
        this.level = level;
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public String getName() {
        return "FrameBackground";
    }

    @Override
    public boolean changesSize() {
        return false;
    }

    @Override
    public FrameBackground clone() {
        return new FrameBackground(level, id);
    }

    @Override
    public Bitmap apply(CollectionElement element, Bitmap bitmap, Frame frame) {
        return bitmap;
    }

    @Override
    public MySize getOutputSize(MySize originSize) {
        return originSize;
    }

    public boolean isLaterThan(FrameBackground other) {
        // A null other counts as earlier.
        if (other == null) return true;
        return this.id > other.id;
    }
}
