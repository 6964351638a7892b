/*
 * Saved form of a constant-frame drawable: its frames, pixel size, per-frame duration, frame rate
 * and total frame count.
 */
package layout.ae.persist;

import com.elrirel.data.maker_entity.MakerFrames;

import java.util.List;

public class ConstFrameDrawableSerializedInfo extends DrawSerializedInfo {

    public List<MakerFrames> makerFrames;

    public int width;

    public int height;

    public int durationPerFrame;

    public float frameRate;

    public int totalFrameCount;

    public ConstFrameDrawableSerializedInfo() {
        // The type name is stored as the class's simple name.
        drawClassName = ConstFrameDrawableSerializedInfo.class.getSimpleName();
    }
}
