/*
 * Keeps a list of steps and one counter for how many, from the front, are applied; add, undo and
 * performAll move that counter under the group's lock, and perform delegates to performAll.
 */
package undo;

import com.elrirel.utils.UserAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Several undo steps kept as one entry of the undo history. Steps are added once they have been
 * applied; undo reverts the applied steps in reverse order, perform re-applies the reverted ones
 * in the order they were added.
 */
public class ActionGroup extends UserAction {
    private final List<UserAction> actions = new ArrayList<>();
    /** How many steps, from the start of the list, are applied right now. */
    private int applied;

    /**
     * Adds a step that has already been applied. Steps reverted before it are dropped, as the undo
     * managers drop their redo steps.
     */
    public synchronized void add(UserAction action) {
        // With [a, b] undone (applied 0), adding c clears both and leaves [c] with applied 1.
        actions.subList(applied, actions.size()).clear();
        actions.add(action);
        applied = actions.size();
    }

    @Override
    public void perform() {
        performAll();
    }

    /**
     * Re-applies every reverted step in order. The count moves on before a step runs, so a step
     * that replays its own group from its perform goes on with the steps after it.
     */
    public synchronized void performAll() {
        while (applied < actions.size()) {
            actions.get(applied++).perform();
        }
    }

    @Override
    public synchronized void undo() {
        while (applied > 0) {
            // Pre-decrement picks the last applied step first; three applied steps undo as index
            // 2, 1, then 0.
            actions.get(--applied).undo();
        }
    }
}
