/*
 * A frame with no source content: it sets up RenderItem with 0 as the value the other frames pass
 * as their duration. Rendering returns a new transparent ARGB_8888 bitmap of the original size.
 */
package app.gif.frame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.elrirel.data.MySize;

import model.CollectionElement;
import model.Frame;
import model.FrameCollection;

/**
 * 空帧，绘制结果为一张透明位图
 *
 * @see RenderItem
 */
public class BlankFrame extends RenderItem {

    public BlankFrame(CollectionElement parent, String url, MySize size, float targetSize, int rotation) {
        super( parent, url, 0, size, targetSize, rotation );
    }

    @Override
    public Bitmap renderBitmap(boolean orig) {
        // A fresh bitmap is made on each call, whatever orig says.
        Bitmap bitmap = Bitmap.createBitmap( originalSize.width, originalSize.height, Bitmap.Config.ARGB_8888 );
        bitmap.eraseColor( Color.TRANSPARENT );
        return bitmap;
    }

    @Override
    public Frame copy(CollectionElement col) {
        // col is cast to FrameCollection, so it must be one.
        BlankFrame frame = new BlankFrame( (FrameCollection) col, url, originalSize, targetSize, rotation );
        copyTo( frame );
        return frame;
    }

}
