/*
 * Effect applied to a layer bitmap; it may change the layer size, has a name, reports
 * reversibility and can be cloned.
 */
package model.editor;

import android.graphics.Bitmap;

import com.elrirel.data.MySize;

public interface FrameAction{
    boolean isReversible();

    MySize adjustSize(MySize layerSize);

    Bitmap apply(CollectionElement collection, Bitmap bitmap, Frame layer);

    String getEffectName();

    FrameAction clone();

}
