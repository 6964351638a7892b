/*
 * Keeps an undo/redo history of user actions in two stacks. add pushes onto the undo stack and
 * clears redo; undoTop undoes the top action and moves it to redo; redo performs it and moves it
 * back. Being a UserAction itself, the whole history can be undone or replayed in one step, and
 * changes are reported to one optional listener through a posted callback.
 */
package com.elrirel.utils;

import android.util.Log;

import java.util.List;
import java.util.Stack;

public class MyUndoManager extends UserAction {

    public interface ChangeListener {
        void onChanged();
    }

    static String TAG = "MyUndoManager";
    final static int kMaxUndoCount = 50;
    /**
     * Only add enforces this cap, dropping the oldest entry: with 50 entries, a 51st push removes
     * the bottom one. Redo and the copy constructor do not trim the stack.
     */
    public int maxDepth = kMaxUndoCount;

    private Stack<UserAction> undoActions = new Stack<>();
    private Stack<UserAction> redoActions = new Stack<>();

    private ChangeListener changeEvent;

    /**
     * Both stacks end up holding the same action objects as the other manager. The listener and
     * maxDepth are not copied, so maxDepth starts at the default.
     */
    public MyUndoManager(MyUndoManager other) {
        if (other != null) {
            undoActions.addAll(other.undoActions);
            redoActions.addAll(other.redoActions);
        }
    }

    /** An empty history. */
    public MyUndoManager() {
    }

    public synchronized void add(UserAction action) {
        undoActions.push(action);
        // A new action makes the undone branch unreachable, so the redo history is discarded.
        redoActions.clear();
        if (undoActions.size() > maxDepth) {
            // Index 0 is the bottom of the Stack, which holds the oldest action.
            undoActions.remove(0);
        }
        postChanged();
    }

    public synchronized boolean canRedo() {
        return redoActions.size() > 0;
    }

    public synchronized boolean canUndo() {
        return undoActions.size() > 0;
    }

    public synchronized void clearAll() {
        undoActions.clear();
        redoActions.clear();
        postChanged();
    }

    public synchronized boolean isUndoEmpty() {
        return undoActions.empty();
    }

    public synchronized UserAction peekRedoAction() {
        return redoActions.empty() ? null : redoActions.peek();
    }

    public synchronized UserAction peekUndoAction() {
        return undoActions.empty() ? null : undoActions.peek();
    }

    /**
     * Replaying the redo stack lets a fully undone manager be performed again as one action.
     */
    @Override
    public void perform() {
        redoAll();
    }

    public synchronized void popUndoAction() {
        if (undoActions.size() > 0) {
            undoActions.pop();
            postChanged();
        }
    }

    public synchronized void redo() {
        if (canRedo()) {
            try {
                UserAction action = redoActions.pop();
                // If perform throws, the action has already been popped, so it is only logged and
                // ends up in neither stack, with no notification; undoTop behaves the same way.
                action.perform();
                undoActions.add(action);
                postChanged();
            } catch (Exception e) {
                Log.e(TAG, "undoTop :%s", e);
            }
        }
    }

    public synchronized void redoAll() {
        // The loop ends because each redo pops one action, even when that action fails.
        while (canRedo()) {
            redo();
        }
    }

    public synchronized void removeAction(UserAction cmd) {
        if (cmd != null) {
            // Removes only the first equal occurrence in each stack, and listeners are notified
            // even when cmd is null.
            undoActions.remove(cmd);
            redoActions.remove(cmd);
        }
        postChanged();
    }

    public synchronized void removeActions(List<UserAction> cmds) {
        for (UserAction cmd : cmds) {
            undoActions.remove(cmd);
            redoActions.remove(cmd);
        }
        postChanged();
    }

    /**
     * Listeners are notified through a posted Runnable, never inline, so they run after the
     * synchronized call returns; the listener set now is the one told.
     */
    private void postChanged() {
        final ChangeListener listener = changeEvent;
        if (listener != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged();
                }
            });
        }
    }

    public synchronized void setUndoManageChanged(ChangeListener callback) {
        changeEvent = callback;
    }

    @Override
    public void undo() {
        undoAll();
    }

    public synchronized  void undoAll() {
        while (canUndo()) {
            undoTop();
        }
    }

    public synchronized void undoTop() {
        if (canUndo()) {
            try {
                UserAction action = undoActions.pop();
                action.undo();
                redoActions.push(action);
                postChanged();
            } catch (Exception e) {
                Log.e(TAG, "undoTop :%s", e);
            }
        }
    }
}
