/*
 * Contract for a node in the editor's element tree. It combines touch scrolling, the TimedItem
 * rendering interface and an id with links to a parent and children, and child listeners that
 * receive ElementListener events. It also covers layer lookup by index, range, name or timestamp,
 * layout and invalidation, and selection and enabling. Through getEditHost an element reaches the
 * EditHost, which supplies the document, the undo manager and the activity.
 */
package model.editor;

import android.view.View;

import java.util.List;

import app.gif.frame.FrameTransform;
import app.maker.ItemPredicate;
import app.maker.ScrollTouchListener;
import com.elrirel.data.MySize;
import frame.range.FrameSelectRange;
import undo.ActionGroup;

public interface CollectionElement extends ScrollTouchListener, TimedItem, IdentifiedItem {
    List<Frame> getLayersInRange(int offset, int count);

    boolean isDescendantOf(CollectionElement parent);
    void addChild(CollectionElement collectionElement);

    View getView();
    void clear();
    Frame getLayer(int index);
    Frame findLayer(String ourLayer);
    void setSelector(FrameTransform selector);

    void setAnimator(ItemPredicate animator);

    MySize getPreferredSize();


    EditHost getEditHost();


    Frame addLayer(String ImageLayer, long startTimestamp);

    void setSelectedIndex(int selectedIndex);

    void setSelectable(boolean selectable);

    List<Frame> getLayersAt(int operation);
    void setOwner(FrameSelectRange owner);
    boolean hitTest(float x);
    void addChildListener(ElementListener childListener);
    void addAll(Iterable<Frame> allLayers);
    FrameTransform getSelectionCallback();

    /**
     * getColors, getDensity and getLayerByIndex restate members of TimedItem, so an implementation
     * provides a single method for each of them.
     */
    @Override
    int[] getColors();

    @Override
    int getDensity();

    @Override
    Frame getLayerByIndex(int index);

    TimedItem getTimedItem();

    int getChildIndex(int position);

    boolean isVisible();
    void layout();
    void invalidateLayout();
    void removeChild(CollectionElement collectionElement);

    void setFilter(ActionGroup filter);

    List<Frame> findLayersByName(String name, long timestamp);


    FrameSelectRange getOwner();

    CollectionElement getParent();

    void reset();

    void removeChildListener(ElementListener elementListener);

    List<CollectionElement> getChildren();

    CollectionElement getRootContainer();

    void setEnabled(boolean enable);

    void clearChildren();

    void flatten();


    MySize getSize(int width, int height);

    boolean isEmpty();

    void setBackgroundColor(int color);

    void setChildOpacity(int index, float opacity);

    void normalize();

    int getChildCount();

    List<CollectionElement> getDescendants();

    FrameTransform getSelector();
}
