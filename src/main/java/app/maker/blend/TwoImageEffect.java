/*
 * Contract for combining two bitmaps under an edit state: one form returns a new bitmap, the other
 * draws the blend into a supplied target.
 */
package app.maker.blend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.elrirel.services.IService;

import layout.maker.gifedit.services.ImageEditState;

public interface TwoImageEffect extends IService {
    Bitmap opTwoBitmap(Context context, Bitmap first, Bitmap second, Rect posInFisrt, ImageEditState state);

    void opTwoBitmap(Context context, Bitmap target, Bitmap first, Bitmap second, Rect posInFirst, ImageEditState state);
}
