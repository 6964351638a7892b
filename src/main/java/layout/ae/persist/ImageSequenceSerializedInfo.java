/*
 * Saved form of an image sequence: size, background colour, frame count, per-frame delays, deleted
 * frames, current and original frame lists, and a delay scale.
 */
package layout.ae.persist;

import com.elrirel.data.maker_entity.MakerFrame;

import java.util.ArrayList;
import java.util.List;

public class ImageSequenceSerializedInfo extends DrawSerializedInfo {
    public int mWidth;
    public int mHeight;
    public int mBkColor;
    public int mFrameCount;
    public List<Integer> mFrame2DelayInMs = new ArrayList<>();
    public List<Integer> deleteFrames = new ArrayList<>();
    public List<MakerFrame> FrameList = new ArrayList<>();
    public List<MakerFrame> OriginalFrameList = new ArrayList<>();
    /**
     * The delay scale starts at 1 and the lists start empty.
     */
    public float delayScale = 1;

    public ImageSequenceSerializedInfo() {
        drawClassName = "imageseq";
    }
}
