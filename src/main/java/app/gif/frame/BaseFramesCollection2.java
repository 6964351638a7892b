/*
 * Holds an ordered list of pages (items, inherited from PageSet) for one editable layer and ties
 * it to an Android view. measure and layout size the view from the largest page. applyLayoutState
 * and computeLayoutState move the view's translation, scale and rotation into and out of a
 * FrameTransform, and show, hide and detach place the view in the host's edit container. Page
 * edits are staged in pendingFrames, which commit moves into items. Most setters then call
 * notifyChanged with a change type number, which rebuilds its listener snapshot only when the
 * dirty flag is set. Lookups and edits of items lock on the list itself.
 */
package app.gif.frame;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.Md5Utils;

import app.maker.ItemPredicate;
import frame.range.FrameSelectRange;
import layout.maker.TextViewItem;

import model.CollectionElement;
import model.EditHost;
import model.ElementListener;
import model.Frame;
import model.TimedItem;

import undo.ActionGroup;
import undo.UndoBatchRecorder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class BaseFramesCollection2 extends PageSet implements CollectionElement {

  public final String TAG = "BaseFramesCollection";
  /**
   * Orders elements by ascending z-index, and any element that is not a BaseFramesCollection2
   * counts as 0; z-indexes 2, -1 and a plain element sort as -1, plain, 2.
   */
  public static final Comparator<CollectionElement> ZORDER_COMPARATOR = new Comparator<CollectionElement>() {
    @Override
    public int compare(CollectionElement o1, CollectionElement o2) {
      int z1 = o1 instanceof BaseFramesCollection2 ? ((BaseFramesCollection2) o1).getZIndex() : 0;
      int z2 = o2 instanceof BaseFramesCollection2 ? ((BaseFramesCollection2) o2).getZIndex() : 0;
      return Integer.compare(z1, z2);
    }
  };
  /**
   * Passed to BitmapUtils.enlargeSize as both the width and the height bound when layout derives
   * maxWidth and maxHeight.
   */
  public final int minSize = 60;
  public int zIndex;

  public FrameSelectRange owner;
  public CollectionElement parent;
  public String collectionId;
  /**
   * Switched only through setVisible, separately from the visible field; copies start false.
   */
  public boolean attached;
  public EditHost frameOwner;
  /**
   * Weak link to the element this one was copied from; copyTo sets it, reset clears it, and
   * hasAncestor walks it.
   */
  public WeakReference<CollectionElement> parentRef;

  /**
   * Staging list of pages: removeFrames seeds it with the current items when it is empty, and
   * commit moves its contents into items and empties it.
   */
  public List<PageItem> pendingFrames = new ArrayList<>();
  /**
   * Explicit size set by setWidth/setHeight or resize; when both are nonzero, layout reports this
   * size to the host in place of the measured one.
   */
  public int height2, width2;
  /**
   * Pixel size that layout derives from the measured size; layout leaves them untouched when it
   * stops early.
   */
  public int maxWidth = 400, maxHeight = 400;
  public int offsetX, offsetY;
  public float scale = 1f;
  public boolean visible = false;
  public FrameTransform layoutState;
  /**
   * Registered listeners; notifications loop over activeListeners, a copy of this list rebuilt
   * only when dirty is set.
   */
  public List<ElementListener> listeners2 = new ArrayList<>();
  public List<ElementListener> activeListeners = new ArrayList<>();
  public boolean dirty = true;
  /**
   * Opacity from 0 to 255; setAlpha clamps into this range, and applyAlpha divides by 255 for the
   * view, so 128 becomes about 0.502.
   */
  public int alpha = 0xff;
  /**
   * Predicate that canRender consults; while it is null, canRender returns false.
   */
  public ItemPredicate renderGate;

  public BaseFramesCollection2(CollectionElement parent) {
    this.parent = parent;
    // Each new instance gets a random MD5 id and registers itself in WorkItemCache; setId
    // registers again when the id changes.
    collectionId = Md5Utils.randomMd5();
    WorkItemCache.getInstance().putItem(this);
  }


  @Override
  public void finalize() throws Throwable {
    super.finalize();
  }


  // 通知宿主当前的图层集合刷新
  private void notifyOwnerChanged() {
    // The refresh is passed on only when the host's project is a BaseFramesCollection; in any
    // other case nothing is told.
    if (frameOwner != null) {
      if (frameOwner.getProject() instanceof BaseFramesCollection) {
        ((BaseFramesCollection) frameOwner.getProject()).notifyOwnerChanged();
      }
    }
  }

  @Override
  public String getId() {
    return collectionId;
  }

  @Override
  public FrameSelectRange getOwner() {
    return owner;
  }

  @Override
  public void setSelected(boolean selected) {

  }

  @Override
  public void setId(String id) {
    // Removal runs before the id changes and insertion runs after it, so each cache call sees the
    // id in effect at that moment.
    WorkItemCache.getInstance().removeItem(this);
    this.collectionId = id;
    WorkItemCache.getInstance().putItem(this);
  }


  @Override
  public CollectionElement getParent() {
    return parent;
  }


  @Override
  public Frame findFrame(String rawUri, long duration) {
    // Returns the first page whose URL ends with rawUri and whose index equals duration exactly,
    // or null. Both a match and a miss are logged at error level.
    synchronized (items) {
      PageItem pitem;
      Frame frame;
      for (int i = 0; i < items.size(); i++) {
        pitem = items.get(i);
        frame = pitem.page;
        if (frame.getUrl().endsWith(rawUri)
            && frame.getIndex() == duration) {
          AppLog.error(TAG, "findFrame ，frameIndex:%d,rawUrl:%s", duration, rawUri);
          return frame;
        }
      }
    }
    AppLog.error(TAG, "Not find frame ，frameIndex:%d,rawUrl:%s", duration, rawUri);
    return null;
  }

  @Override
  public Frame findFrameById(String id) {
    synchronized (items) {
      PageItem pitem;
      Frame frame;
      for (int i = 0; i < items.size(); i++) {
        pitem = items.get(i);
        frame = pitem.page;
        if (TextUtils.equals(frame.getId(), id)) {
          return frame;
        }
      }
    }
    return null;
  }

  @Override
  public List<Frame> findFrames(String rawUri, long duration) {
    // Unlike findFrame, this collects every page with the URL suffix whose index is at least
    // duration, in list order, and returns an empty list when none match.
    List<Frame> frames = new ArrayList<>();
    synchronized (items) {
      PageItem pitem;
      Frame frame;
      for (int i = 0; i < items.size(); i++) {
        pitem = items.get(i);
        frame = pitem.page;
        if (frame.getUrl().endsWith(rawUri)
            && frame.getIndex() >= duration) {
          AppLog.error(TAG, "findFrame ，frameIndex:%d,rawUrl:%s", duration, rawUri);
          frames.add(frame);
        }
      }
    }
    return frames;
  }

  @Override
  public boolean isVisible() {
    return visible;
  }


  @Override
  public void applyLayoutState(FrameTransform state) {
    // The state is stored even when there is no view. With a view, the layout params take
    // state.size, so state must not be null then.
    layoutState = state;
    View view = getView();
    if (view != null) {
      view.setLayoutParams(new FrameLayout.LayoutParams(layoutState.size.width, layoutState.size.height));
      view.setTranslationX(state.matrixData.translatex);
      view.setTranslationY(state.matrixData.translatey);
      view.setScaleX(state.matrixData.scalex);
      view.setScaleY(state.matrixData.scaley);
      view.setRotation(state.matrixData.degrees);
    }
  }

  public void applyAlpha() {
    View theview = null;
    // Only text items and BaseFramesCollection subclasses provide a view to fade; for any other
    // subclass this does nothing.
    if (this instanceof TextViewItem) {
      theview = ((TextViewItem) this).getEditView();
    } else if (this instanceof BaseFramesCollection) {
      theview = ((BaseFramesCollection) this).getContentView();
    }
    if (theview != null) {
      theview.setAlpha(alpha / 255f);
    }
  }

  @Override
  public void layout() {
    computeLayoutState();
    // Zeroes the cached size so that measure scans the pages again instead of returning the old
    // size.
    width = 0;
    height = 0;
    MySize originSize = measure();
    // An empty page list measures 0x0 and stops here, so maxWidth and maxHeight keep their
    // previous values.
    if (originSize.width < 1 || originSize.height < 1 || maxWidth < 1 || maxHeight < 1) {
      return;
    }

    View ownerView = getView();
    MySize layoutSize = originSize;
    layoutSize = BitmapUtils.enlargeSize(layoutSize, minSize, minSize);
    layoutSize = BitmapUtils.shrinkSize(layoutSize, 800, 800);

    // The pixel conversion needs the view's context, so getView must not be null once any page has
    // a size.
    maxWidth = DeviceUtils2.toPixels(layoutSize.width, ownerView.getContext());
    maxHeight = DeviceUtils2.toPixels(layoutSize.height, ownerView.getContext());
    // An explicit size overrides the measured one only for the host call below; maxWidth and
    // maxHeight were already taken from the measured size.
    if (width2 != 0 && height2 != 0) {
      layoutSize = new MySize(width2, height2);
    }
    // Only the element that is the host's current project reports its size; frameOwner must be set
    // before layout runs.
    if (frameOwner.getProject() == this) {
      frameOwner.onParentSizeChanged(layoutSize.width, layoutSize.height);
    }
  }

  @Override
  public MySize measure() {
    // Returns the cached size when both sides are set; layout zeroes them to force a scan, and
    // resize sets them directly.
    if (width >= 1 && height >= 1) {
      return new MySize(width, height);
    }
    // Takes the largest width and the largest height separately, so pages of 100x300 and 200x50
    // give 200x300 even though no page has that size.
    MySize maxSize = new MySize();
    synchronized (items) {
      for (PageItem pitem : items) {
        MySize layoutSize = new MySize(pitem.page.getWidth(), pitem.page.getHeight());
        if (layoutSize.width > maxSize.width) {
          maxSize.width = layoutSize.width;
        }
        if (layoutSize.height > maxSize.height) {
          maxSize.height = layoutSize.height;
        }
      }
    }
    // Caches the result; an empty list caches 0x0, which fails the check above, so the next call
    // scans again.
    height = maxSize.height;
    width = maxSize.width;
    return maxSize;
  }

  public void copyTo(BaseFramesCollection2 copy) {
    // Copies size, scale, opacity, z-order, layout state and listeners. parentRef makes
    // copy.hasAncestor(this) true, and the copy starts hidden and unattached.
    super.copyInto(copy);
    for (PageItem page : this.pendingFrames) {
      copy.pendingFrames.add(page.copyFor(this));
    }
    copy.maxWidth = this.maxWidth;
    copy.maxHeight = this.maxHeight;
    copy.scale = this.scale;
    copy.parentRef = new WeakReference<>(this);
    copy.frameOwner = this.frameOwner;
    // A new FrameTransform is built from this one instead of sharing the reference.
    copy.layoutState = this.layoutState == null ? null : new FrameTransform(this.layoutState);
    copy.alpha = this.alpha;
    copy.zIndex = this.zIndex;
    copy.applyAlpha();
    copy.attached = false;
    copy.parent = this.parent;
    copy.visible = false;
    copy.owner = this.owner;
    copy.listeners2.addAll(this.listeners2);
  }

  @Override
  public FrameTransform computeLayoutState() {
    View view = getView();
    if (view != null) {
      Rect rect = new Rect();
      view.getDrawingRect(rect);
      // A view that is not laid out yet (drawing rect 1 px or less per side) gives no usable
      // geometry, so the last applied layoutState is returned, which may be null.
      if (rect.width() > 1 && rect.height() > 1) {
        MatrixData data = new MatrixData();
        data.translatey = view.getTranslationY();
        data.translatex = view.getTranslationX();
        data.degrees = view.getRotation();
        data.scalex = view.getScaleX();
        data.scaley = view.getScaleY();
        return new FrameTransform(rect.width(), rect.height(), data);
      }
    }
    return layoutState;
  }

  @Override
  public void hide() {
    // Needs both frameOwner and a view; unlike applyLayoutState, there is no null check here.
    visible = false;
    frameOwner.getEditContainer();
    getView().setVisibility(View.GONE);
  }

  @Override
  public MySize setOffset(int offsetx, int offsety) {
    // Only stores the offsets; the returned size is 0x0 whatever the input.
    offsetY = offsety;
    offsetX = offsetx;
    return new MySize(0, 0);
  }

  /**
   * 界面呈现，由容器显示
   */
  @Override
  public void show() {
    View view = getView();
    visible = true;
    ViewGroup container = frameOwner.getEditContainer();
    // The view's current parent is cast to FrameLayout, so it must be null or a FrameLayout.
    ViewGroup parent = (FrameLayout) view.getParent();

    // Reparents only when needed: a view already in the edit container stays put, and one held by
    // another group is removed first because a view can have one parent.
    if (parent != container) {
      if (parent != null) {
        parent.removeView(view);
      }
      container.addView(view);
    }
    view.setVisibility(View.VISIBLE);
    // Opacity is applied again on each show.
    applyAlpha();
  }

  @Override
  public void addListener(ElementListener l) {
    // Duplicates are ignored; setting dirty makes the next notification rebuild its listener
    // snapshot.
    if (!listeners2.contains(l)) {
      listeners2.add(l);
      dirty = true;
    }
  }

  @Override
  public void commit() {
    synchronized (items) {
      // With nothing staged it returns without notifying, so an empty staging list never clears
      // the pages.
      if (pendingFrames.size() < 1) {
        return;
      }
      items.clear();
      items.addAll(pendingFrames);
      pendingFrames.clear();
    }
    // Listeners are told after the lock on items is released.
    notifyChanged(4);
  }

  @Override
  public boolean hasAncestor(CollectionElement slice) {
    // Walks the parentRef chain that copyTo builds, so an element is an ancestor of its copies and
    // of their copies. A cleared reference or reset ends the walk with false.
    if (parentRef != null) {
      CollectionElement target = parentRef.get();
      if (target != null) {
        if (target == slice) {
          return true;
        } else {
          return target.hasAncestor(slice);
        }
      }
    }
    return false;
  }

  @Override
  public void onAttach() {

  }

  @Override
  public void release() {
  }

  @Override
  public void setRenderGate(ItemPredicate renderGate) {
    this.renderGate = renderGate;
  }

  @Override
  public void onRecycle() {

  }

  @Override
  public void setOwner(FrameSelectRange edit) {
    owner = edit;
  }

  @Override
  public void removeFrames(Iterable<Frame> fs) {
    synchronized (items) {
      // Stages the current pages only when nothing is staged yet, before removing from items.
      if (pendingFrames.size() < 1) {
        pendingFrames.addAll(items);
      }
      // Each frame is matched by identity and only its first occurrence is removed; frames that
      // are not present are skipped.
      for (Frame f : fs) {
        int index = 0;
        for (PageItem fi : items) {
          if (fi.page == f) {
            items.remove(index);
            break;
          }
          ++index;
        }
      }
      // Unlike commit, this notifies while the lock on items is still held.
      notifyChanged(4);
    }
  }

  @Override
  public List<Frame> getFramesRange(int start, int end) {
    // end is used as a count: start 2 and end 3 over five pages returns pages 2, 3 and 4, and the
    // count is cut at the list end. Negative arguments or a start past the end give an empty list.
    if (start < 0 || end < 0) {
      return ListUtils.emptyList();
    }
    synchronized (items) {
      if (start >= items.size()) {
        return new ArrayList<>();
      }
      end = Math.min(items.size(), start + end);
      List<Frame> frames = new ArrayList<>();
      for (int i = start; i < end; ++i) {
        frames.add(items.get(i).page);
      }
      return frames;
    }
  }

  @Override
  public void removeListener(ElementListener listener) {
    listeners2.remove(listener);
    dirty = true;
  }

  @Override
  public EditHost getFrameOwner() {
    return frameOwner;
  }

  public void reset() {
    parentRef = null;
    renderGate = null;
  }

  public int frameIndexAt(int delta) {
    // Maps a time offset to a page index, using computeDegrees as each page's duration. With
    // durations 100, 100 and 100, delta 50 gives 0 and delta 100 gives 1. Delta 350 leaves 50
    // after the first pass, 50 % 300 is 50, and the result is 0.
    synchronized (items) {
      // A single page is index 0 at every offset, without reading its duration.
      if (items.size() == 1) {
        return 0;
      }
      int loopDuration = 0;
      for (int i = 0; i < items.size(); ++i) {
        final int pageDuration = items.get(i).page.computeDegrees();
        delta -= pageDuration;
        loopDuration += pageDuration;
        // Landing exactly on the end of a page selects the next page, wrapping to 0 after the last
        // one.
        if (delta == 0) {
          return (i + 1) % items.size();
        } else if (delta < 0) {
          return i;
        }
      }
      // 没有帧或总时长为0时无法取模
      if (loopDuration == 0) {
        return -1;
      }
      // After one full pass delta has already lost one loop, so taking its remainder against the
      // loop length finds the place in any later loop.
      int remain = delta % loopDuration;
      for (int i = 0; i < items.size(); ++i) {
        remain -= items.get(i).page.computeDegrees();
        if (remain == 0) {
          return (i + 1) % items.size();
        } else if (remain < 0) {
          return i;
        }
      }
    }
    return -1;
  }

  @Override
  public void setPadding(int padding) {
    // Notifies only on a real change; type 3 is the code on which DrawableFramesCollection
    // restarts its animation.
    if (padding == pageSpacing) {
      return;
    }
    pageSpacing = padding;
    notifyChanged(3);
  }

  @Override
  public void setDurationAt(int index, float duration) {
    synchronized (items) {
      // Out-of-range indexes and an unchanged duration are ignored; otherwise scaleSize receives
      // the new value and listeners get type 3.
      if (index < 0 || index >= items.size()) {
        return;
      }
      if (items.get(index).page.computeDegrees() == duration) {
        return;
      }
      items.get(index).page.scaleSize(duration);
      Log.e("setDurationAt", "" + duration);
      notifyChanged(3);
    }
  }

  public boolean canRender(int type) {
    // The answer depends only on renderGate; the type argument is not read.
    if (renderGate != null) {
      return renderGate.test(this);
    }
    return false;
  }

  public void notifyChanged(int type) {
    // Invalidates, rebuilds the listener snapshot if dirty, then calls onElementAdded on each
    // listener with the change type.
    invalidate();
    if (dirty) {
      activeListeners.clear();
      activeListeners.addAll(listeners2);
      dirty = false;
    }
    for (ElementListener listener : activeListeners) {
      listener.onElementAdded(this, type);
    }
  }

  public void notifyListeners2() {
    // Each listener gets onElementAdded with type 7 and then onElementChanged before the next
    // listener is called.
    if (dirty) {
      activeListeners.clear();
      activeListeners.addAll(listeners2);
      dirty = false;
    }
    for (ElementListener listener : activeListeners) {
      listener.onElementAdded(this, 7);
      listener.onElementChanged(this);
    }
  }

  public void setWidth(int width) {
    // Records only the explicit width that layout uses; unlike resize, it leaves the cached width
    // alone.
    this.width2 = width;
  }

  public void setHeight(int height) {
    this.height2 = height;
  }

  @Override
  public Frame getFrameAt(int delta) {
    // frameIndexAt gives -1 for an empty list or a zero total duration, and that becomes null
    // here.
    int index = frameIndexAt(delta);
    synchronized (items) {
      if (index >= 0 && index < items.size()) {
        return items.get(index).page;
      } else {
        return null;
      }
    }
  }

  @Override
  public Frame getPage(int i) {
    synchronized (items) {
      if (i < 0 || i >= items.size()) {
        return null;
      }
      return items.get(i).page;
    }
  }

  @Override
  public int getFrameStart(int i) {
    // Sums the durations of the pages before i to give the start time of page i. Durations 100, 50
    // and 70 give 0, 100 and 150 for i = 0, 1 and 2, and an i past the end gives the total.
    synchronized (items) {
      int duration = 0;
      for (int j = 0; j < i && j < items.size(); ++j) {
        duration += items.get(j).page.computeDegrees();
      }
      return duration;
    }
  }

  @Override
  public TimedItem getFrameIndex() {
    // Builds a new TimedItem from the current pages, size, background color and spacing.
    return PageSet.create(items, width, height, backgroundColor, pageSpacing);
  }

  @Override
  public List<Frame> getFrames(int delta) {
    // delta is not used; a count of items.size() from 0 covers every page.
    return getFramesRange(0, items.size());
  }

  public int getAlpha() {
    return alpha;
  }

  public void setAlpha(int alpha) {
    // Clamps first, so 300 becomes 255 and -5 becomes 0. Nothing happens when the clamped value
    // equals the current one; otherwise the view, the host project and listeners (type 9) are
    // updated.
    alpha = Math.max(0, Math.min(255, alpha));
    if (this.alpha == alpha) {
      return;
    }
    this.alpha = alpha;
    applyAlpha();
    notifyOwnerChanged();
    notifyChanged(9);
  }

  @Override
  public void setBackgroundColor(int color) {
    // Returns without change when the color is the same or when canRender is true; otherwise every
    // page gets the new color and listeners get type 1.
    if (backgroundColor == color) {
      return;
    }
    if (canRender(1)) {
      return;
    }
    backgroundColor = color;
    synchronized (items) {
      for (PageItem item : items) {
        item.page.setBackgroundColor(backgroundColor);
      }
    }
    notifyChanged(1);
  }

  public int getZIndex() {
    return zIndex;
  }

  public void setZIndex(int zOrder) {
    // Follows the same notification path as setAlpha: the host project is refreshed and listeners
    // get type 9.
    if (zIndex == zOrder) {
      return;
    }
    zIndex = zOrder;
    notifyOwnerChanged();
    notifyChanged(9);
  }

  public void setFrameOwner(EditHost owner) {
    frameOwner = owner;
  }

  @Override
  public boolean isAttached() {
    return attached;
  }

  @Override
  public void setVisible(boolean visible) {
    // Switches attached rather than visible; the host is told only on a real change and only when
    // one is set.
    if (visible == attached) {
      return;
    }
    attached = visible;
    if (frameOwner != null) {
      frameOwner.onEditItemChanged( this, visible );
    }
  }

  /**
   * Takes this element off the editor and out of its parent. The step is recorded in the group
   * first, so that undo puts the element back.
   */
  @Override
  public void saveTo(ActionGroup group) {
    UndoBatchRecorder history = new UndoBatchRecorder(group);
    history.record(this);
    group.add(history);
    // The recorder is already in the group and holds this element before it acts; frameOwner hears
    // of the removal only afterwards.
    history.perform();
    if (frameOwner != null) {
      frameOwner.onItemRemoved(this);
    }
  }

  /**
   * Joins the element to the editor host once its frames are in place.
   */
  public void attachToParent(EditHost host) {
    setFrameOwner(host);
    onAttach();
    notifyChanged(4);
  }

  /**
   * Sets the size of the content; the next layout keeps it as the explicit size.
   */
  public MySize resize(int newWidth, int newHeight) {
    setWidth(newWidth);
    setHeight(newHeight);
    // Setting the cached size as well makes measure return this size immediately instead of
    // scanning the pages.
    width = newWidth;
    height = newHeight;
    return new MySize(width, height);
  }

  /**
   * Takes the view out of the container it was shown in, hidden as hide leaves it, so that show
   * (which a text item skips while its view is visible) adds it again.
   */
  @Override
  public void detach() {
    visible = false;
    View view = getView();
    if (view != null && view.getParent() instanceof ViewGroup) {
      ((ViewGroup) view.getParent()).removeView(view);
      // The view is hidden only when it had a parent group to leave.
      view.setVisibility(View.GONE);
    }
  }

  /** The size the element wants for the given measure specs; by default its measured size. */
  public MySize getMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
    return measure();
  }

  /** The laid-out width of the element's view, 0 before it has one. */
  public int getWidth2() {
    View view = getView();
    return view == null ? 0 : view.getWidth();
  }

  /** The laid-out height of the element's view, 0 before it has one. */
  public int getHeight2() {
    View view = getView();
    return view == null ? 0 : view.getHeight();
  }

  /** Whether the rotate handle may turn the element; elements rotate unless they say otherwise. */
  public boolean canRotate() {
    return true;
  }

  /** Stops the element's own animation; a plain element has none. */
  public void stopAnimation() {
  }

  /** Told when the element is added under parent; a plain element keeps nothing of it. */
  public void onAdd(CollectionElement parent) {
  }
}
