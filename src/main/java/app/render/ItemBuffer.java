/*
 * Holds a list of PixelBuffer items, starting at capacity ten, plus a separate count.
 */
package app.render;

import java.util.ArrayList;
import java.util.List;

import app.gl.util.PixelBuffer;

public class ItemBuffer {
    public List<PixelBuffer> items;
    public int count = 0;

    public ItemBuffer() {
        items = new ArrayList<>(10);
    }
}
