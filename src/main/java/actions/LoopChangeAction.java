/*
 * Both counts are fixed at construction, so perform and undo can alternate any number of times;
 * each only sets one count on the collection and reads nothing from it.
 */
package actions;

import com.elrirel.utils.UserAction;

import model.FrameCollection;

/** A change of the collection's loop count: perform sets the new count, undo the old one. */
public class LoopChangeAction extends UserAction {
    private final FrameCollection collection;
    private final int oldCount;
    private final int newCount;

    public LoopChangeAction(FrameCollection collection, int oldCount, int newCount) {
        this.collection = collection;
        this.oldCount = oldCount;
        this.newCount = newCount;
    }

    @Override
    public void perform() {
        collection.setLoopCount(newCount);
    }

    @Override
    public void undo() {
        collection.setLoopCount(oldCount);
    }
}
