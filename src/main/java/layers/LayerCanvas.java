/*
 * Fixes the size once, in the constructor: a null size makes it measure the collection then, and
 * the getters only read the kept size.
 */
package layers;

import com.elrirel.data.MySize;

import model.FrameCollection;

/** The canvas a layer of a collection is drawn on: the given size, or else the collection's measured size. */
public class LayerCanvas {
    private final MySize size;

    public LayerCanvas(FrameCollection collection, MySize size) {
        this.size = size != null ? size : collection.measure();
    }

    public int getWidth() {
        return size.width;
    }

    public int getHeight() {
        return size.height;
    }
}
