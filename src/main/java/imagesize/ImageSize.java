/*
 * Shares the library class's simple name, so the parent is named in full; both constructors pass
 * width and height up, and toSize reads them back.
 */
package imagesize;

import com.elrirel.data.MySize;

/**
 * An image size for the image caches: the image loader's ImageSize (so it makes the loader's cache
 * keys), made from and turned back into the app's MySize.
 */
public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {
    public ImageSize(int width, int height) {
        super(width, height);
    }

    public ImageSize(MySize size) {
        super(size.width, size.height);
    }

    public MySize toSize() {
        return new MySize(getWidth(), getHeight());
    }
}
