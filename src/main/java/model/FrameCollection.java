package model;

import com.elrirel.data.MySize;

import java.util.List;

import app.gif.frame.FrameGroup;
import app.gif.frame.FrameTransform;
import frame.range.FrameSelectRange;
import undo.ActionGroup;

/**
 * A collection of frames on the editor, with its frame ranges and the elements (handles) placed
 * on it.
 */
public interface FrameCollection extends CollectionElement {
    CollectionElement copy();

    FrameCollection render();

    FrameCollection getDelegate();

    void notifyChanged(int type);

    FrameTransform getFrameInfo();

    MySize resize(int width, int height);

    int getCurrentBackground();

    void setReadOnly(boolean readOnly);

    void setPlaying(boolean playing);

    void setReverse(boolean reverse);

    boolean setSpeed(float timeScale);

    void setClickListener(ClickListener listener);

    void setFrameListener(FrameListener listener);

    List<CollectionElement> getHandles();

    List<CollectionElement> getSortedHandles();

    int getHandleCount();

    void addHandle(CollectionElement item);

    void removeHandle(CollectionElement item);

    CollectionElement moveHandle(CollectionElement item, boolean pinned);

    void attachFrame(CollectionElement item, FrameSelectRange frame);

    FrameSelectRange getCurrentFrame();

    FrameSelectRange selectFrame(FrameSelectRange range);

    FrameSelectRange selectWholeRange();

    List<FrameSelectRange> getVisibleFrames();

    FrameSelectRange findFrameByName(String name);

    List<FrameSelectRange> findFramesByName(String name);

    FrameSelectRange getOrCreateFrame(String name, int startFrame, int endFrame);

    FrameSelectRange findOrCreateFrame(String name, int startFrame, int endFrame, boolean forwardOnly);

    FrameSelectRange addFrame(int from, int to);

    FrameSelectRange addSingleFrame(int frameIndex);

    FrameSelectRange addFrameRange(int startFrame, int endFrame);

    boolean addGroup(FrameGroup group);

    boolean insertGroup(FrameGroup group, int index);

    boolean removeGroup(FrameGroup group, ActionGroup actions);

    /** Takes this collection and its handles off the editor, recording it in the undo group. */
    void saveTo(ActionGroup group);

    Frame removeFrameAt(int location, ActionGroup group);

    boolean removeFrame(Frame frame, ActionGroup group);

    boolean deleteFrames(List<Frame> frames, ActionGroup group);

    void deleteFrame(FrameSelectRange range, ActionGroup group);
}
