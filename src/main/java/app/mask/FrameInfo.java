/*
 * Plain, mutable holder for one frame's mask data, filled field by field by its users; the copy
 * constructor copies each field from another instance.
 */
package app.mask;

import com.elrirel.data.MyRectangle;

/**
 * The mask of one frame of a composited GIF: the frame it belongs to, the region it covers, the
 * mask image (a file, or a key of a cached bitmap), and whether the region still has to be scaled
 * from the editor's coordinates to the image.
 */
public class FrameInfo {
    public int frameIndex;
    public MyRectangle region;
    public boolean needsScale;
    public boolean isMask;
    public String maskPath;
    public String cacheKey;

    public FrameInfo() {
    }

    /**
     * A copy of another frame's mask, so that scaling its region leaves the original as it was; a
     * frame without a mask (null) gets an empty one, which shows nothing of the slave.
     */
    public FrameInfo(FrameInfo other) {
        // A null source leaves the defaults: frame 0, no region, both flags false, and no path or
        // key.
        if (other == null) {
            return;
        }
        frameIndex = other.frameIndex;
        region = other.region;
        needsScale = other.needsScale;
        isMask = other.isMask;
        maskPath = other.maskPath;
        cacheKey = other.cacheKey;
    }
}
