/*
 * A layer that wraps a FrameCollection (delegate) and draws its pages through a FrameView drawable
 * set into the content view. The constructor takes the delegate's id and page spacing and fills
 * the page list. The drawable and its FrameCollectionDrawable renderer are built on the first
 * show, and every frame the drawable processes reports its time back through setFrameIndex. Owner
 * and id changes are passed on to the delegate.
 */
package app.gif.frame;

import android.content.Context;
import android.graphics.Bitmap;

import com.elrirel.data.MySize;

import app.render2.FrameView;
import frame.range.FrameSelectRange;

import model.CollectionElement;
import model.EditHost;
import model.Frame;
import model.FrameCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * 图层容器，包装一个{@link FrameCollection}，并通过{@link FrameView}绘制。本类继承自{@link BaseFramesCollection}
 *
 * @see FrameCollection
 */
public class DrawableFramesCollection extends BaseFramesCollection {

  public FrameView drawable;
  public FrameCollectionDrawable renderer;
  public volatile boolean started = false;

  public DrawableFramesCollection(Context context, EditHost host, FrameCollection collection, CollectionElement parent, MySize size, List<Frame> frames, boolean extend) {
    super(context, parent, host, extend);
    delegate = collection;
    maxWidth = size.width;
    maxHeight = size.height;
    collectionId = collection.getId();
    width = size.width;
    height = size.height;
    appendFrames(frames);
    attachToParent(items.size(), frameOwner);
    visible = true;
    pageSpacing = collection.getPageSpacing();
  }

  @Override
  public void notifyListeners() {
    // Clears the drawable's frames instead of telling listeners; before the first show there is no
    // drawable to clear.
    if (drawable != null) {
      drawable.clearFrames();
    }
  }

  @Override
  public void setOwner(FrameSelectRange owner) {
    super.setOwner(owner);
    delegate.setOwner(owner);
  }

  @Override
  public void setId(String id) {
    super.setId(id);
    delegate.setId(id);
  }

  @Override
  public int renderLabeledPage(Bitmap bitmap, Frame pitem) {
    return super.renderLabeledPage(bitmap, pitem);
  }


  @Override
  public void show() {
    visible = true;
    // Built once; later calls only reload every page and show the view again.
    if (renderer == null) {
      renderer = new FrameCollectionDrawable(this, null);
      drawable = new FrameView(renderer);
      renderer.setDrawable(drawable);
      contentView.setImageDrawable(drawable);
      drawable.setFrameProcessor(new FrameView.FrameProcessor() {
        @Override
        public Bitmap process(int delta, Bitmap input) {
          // The bitmap passes through unchanged; the hook only moves the current page to the drawn
          // time.
          setFrameIndex(delta);
          return input;
        }
      });
    }
    loadRange(0, items.size());
    super.show();
  }

  @Override
  public CollectionElement copy() {
    FrameCollection frameCollection = (FrameCollection) delegate.copy();
    // The copy gets a copied delegate and starts with no frames; copyTo then brings over this
    // layer's pages and state.
    DrawableFramesCollection rly = new DrawableFramesCollection(context, frameOwner, frameCollection, parent, new MySize(maxWidth, maxHeight), new ArrayList<Frame>(), deleteEnabled);
    copyTo(rly);
    WorkItemCache.getInstance().putItem(rly);
    return rly;
  }

  @Override
  public FrameCollection render() {
    return this;
  }

  @Override
  public void notifyChanged(int type) {
    super.notifyChanged(type);
    // 绘制对象在首次显示时才创建
    if (type == 3 && drawable != null) {
      drawable.restartAnimation();
    }
  }

}
