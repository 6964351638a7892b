/*
 * A frame whose bitmap comes from GifFrameCache under its random url key. On a cache miss it is
 * drawn by running every FrameRenderer in frameSource, in order, onto a blank ARGB_8888 bitmap of
 * its size. A cancelled load task makes rendering return null.
 */
package app.gif.frame;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrirel.data.MySize;
import com.elrirel.utils.Md5Utils;

import cancel.CancelChecker;
import app.lorrelin.GifFrameCache;
import frame.range.FrameRenderer;
import frame.range.FrameSelectRange;

import model.CollectionElement;
import model.Frame;

/**
 * 渲染帧，继承自{@link RenderItem}。优先从缓存读取位图，缓存中没有时按{@link FrameSelectRange.ActionGroup}中的动作绘制出结果。
 */
public class RenderedFrame extends RenderItem implements Frame {

  public Context context;
  public FrameSelectRange.ActionGroup frameSource;
  public CancelChecker loadTask;

  public RenderedFrame(Context context, CollectionElement parent, FrameSelectRange.ActionGroup frameSource, long duration, MySize size, float scale) {
    // The duration is passed both as the timing value and as the rotation argument.
    super(parent, Md5Utils.randomMd5(), duration, size, scale, (int) duration);
    this.context = context;
    this.frameSource = frameSource;
  }


  public void setLoadTask(CancelChecker checker) {
    this.loadTask = checker;
  }

  @Override
  public Bitmap renderBitmap(boolean orig) {
    // The cancel check runs before the lock is taken, so a cancelled frame returns at once.
    if (loadTask != null && loadTask.isCancelled()) {
      return null;
    }
    // Rendering holds the frame's own lock, so two threads never render the same frame at once.
    synchronized (this) {
      Bitmap bitmap = GifFrameCache.getInstance().loadFrame(url, 0);
      if (bitmap == null) {
        // A bitmap drawn here is not stored in the cache, so each miss draws it again.
        bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        for (FrameRenderer renderer : frameSource.actions) {
          renderer.draw(bitmap);
        }
      }
      return bitmap;
    }
  }

  @Override
  public Frame copy(CollectionElement parent) {
    RenderedFrame frame = new RenderedFrame(context, parent, frameSource, timestamp, originalSize, targetSize);
    copyTo(frame);
    // frameSource is replaced after copyTo with a clone for the new parent, so whatever copyTo set
    // there is overwritten.
    frame.frameSource = frameSource.cloneFor(parent);
    return frame;
  }
}
