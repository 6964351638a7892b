/*
 * Document-level element, that is, a CollectionElement that also owns pages, each a
 * FrameSelectRange, with one current page. Pages can be found by index, id, name or position, and
 * the document supports creating, adding, copying and resizing them. Edits such as getLayerAt,
 * applyPage, tryInsert, collectMatches and containsLayer take an ActionGroup history. Observers
 * attach as a FrameListener for page and layer events or as a ClickListener for changes to the
 * whole document.
 */
package model.editor;

import java.util.List;

import app.gif.frame.FrameCollectionDrawable;
import app.gif.frame.FrameGroup;
import callback.ActionHandler;
import frame.range.FrameSelectRange;
import undo.ActionGroup;
import actions.LayerMoveAction;
import text.TextLayer;

public interface FrameCollection extends CollectionElement {
    int measure(FrameSelectRange source, FrameSelectRange target, LayerMoveAction restorePath, ActionHandler undoManager);
    FrameSelectRange getPage(int currentIndex);
    void addListener(FrameListener frameListener);
    List<FrameSelectRange> getAllPages();
    Frame getLayerAt(int position, ActionGroup history);
    void setEditable(boolean editable);
    boolean canInsert(FrameGroup group, int count);
    CollectionElement wrap(CollectionElement regionElement, boolean flag);
    FrameSelectRange newPage(String name, int width, int height, boolean reset);

    FrameCollection getParentDoc();

    FrameSelectRange getCurrentPage();

    int getPageCount();

    void applyPage(FrameSelectRange target, ActionGroup history);

    FrameSelectRange findPageById(String id);

    List<TextLayer> getImages();

    List<FrameSelectRange> findPagesByName(String name);

    void setLocked(boolean locked);

    void resize(int width, int height);

    void setDirty(boolean edited);

    FrameCollectionDrawable getPageInfo(FrameSelectRange img);

    FrameSelectRange getRoot();

    FrameCollection copy();

    FrameSelectRange findAt(int zIndex, int depth);

    void addChangeListener(ClickListener clickListener);

    boolean tryInsert(FrameGroup drop, ActionGroup history);

    boolean canRemove(FrameGroup recycle);

    void insertChild(CollectionElement oldRoot, FrameSelectRange edge);

    void setSelection(List<Frame> allLayers);

    boolean collectMatches(List<Frame> edges, ActionGroup history);

    FrameSelectRange createPage(int width, int height);

    FrameSelectRange createLayer(String name, int x, int y);

    boolean containsLayer(Frame editLayout, ActionGroup history);

    FrameSelectRange addPage(FrameSelectRange page);
}
