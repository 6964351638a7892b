/*
 * Output size and frame rate for the made media. The defaults are 800x800 at 10 fps.
 */
package layout.ae.persist;

import com.elrirel.data.MySize;

import java.io.Serializable;

public class OutputMediaSetting implements Serializable {
    public MySize makerSize = new MySize(800, 800);
    public float frameRate = 10f;
    public boolean isSizeSet = false;

    public boolean isMediaSizeSet() {
        return isSizeSet;
    }

    public void setMediaSize(int width, int height) {
        isSizeSet = true;
        MySize curSize = makerSize;
        // A size is applied only when it differs from the current one, and odd sides are rounded
        // up to even: 801x600 becomes 802x600. isSizeSet becomes true even when nothing changes.
        if (curSize.width != width || curSize.height != height) {
            makerSize.set(width, height);
            if (makerSize.width % 2 != 0) {
                ++makerSize.width;
            }
            if (makerSize.height % 2 != 0) {
                ++makerSize.height;
            }
        }
    }
}
