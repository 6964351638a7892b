/*
 * Contract for one layer of an editable image. A layer renders itself to a bitmap or thumbnail,
 * and draws onto a canvas with a rect and a matrix. It reports its size, timestamp, z-index, layer
 * index, rotation and blend mode, and it carries opacity, background colour, a filter and effects
 * added or removed as FrameAction values.
 */
package model.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import app.gif.frame.RenderListener;

public interface Frame {
    Bitmap renderBitmap(boolean thumbnail);

    void setScale(float scale);
    void setPadding(int padding);
    int drawWithMatrix(Canvas canvas, Bitmap preview, Rect rect, Matrix matrix);
    Bitmap getThumbnail(boolean forListItem);

    long getTimestamp();

    int getWidth();

    int getHeight();

    void setListener(RenderListener listener);

    int getZIndex();

    /**
     * The copy is created for the element passed in as its owner.
     */
    Frame duplicate(CollectionElement owner);

    void setOpacity(float opacity);

    void setBackgroundColor(int backgroundColor);

    void setFilter(FrameAction filter);

    int getBlendMode();

    String getId();

    String getName();

    void addEffect(FrameAction action);

    void removeEffect(FrameAction action);

    int getLayerIndex();

    void setLayerListener(RenderListener key);

    int drawTo(Canvas canvas, Bitmap bitmap, Rect rect, Matrix matrix);

    float getRotation();
}
