/*
 * Callbacks a RenderItem fires after rendering, when its rotation changes, when its content
 * changes, and when effects are added, removed or changed.
 */
package app.gif.frame;

import android.graphics.Bitmap;

import java.util.List;

import model.Frame;
import model.FrameAction;

public interface RenderListener {
    void onBitmapRendered(Bitmap preview, Frame item);
    void onRotationChanged(int from, int to); // 在旋转角度变化的时候要回调
    void onContentChanged(Frame item);
    void onEffectsChanged(List<FrameAction> effect, Frame item); // 画面内容发生了变化，Effect发生了增加或删减
}
