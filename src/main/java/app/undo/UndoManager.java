/*
 * Keeps two stacks of user actions. record pushes onto the undo stack and clears redo, undoTop
 * undoes the top action and moves it to redo, and redo performs it and moves it back. The manager
 * is itself a UserAction whose perform and undo replay or revert everything, so managers can nest.
 */
package app.undo;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.UserAction;

import java.util.Stack;

/**
 * 撤销/恢复
 */

public class UndoManager extends UserAction {
    public UndoListener listener;
    public Stack<UserAction> undoStack = new Stack<UserAction>();
    public Stack<UserAction> redoStack = new Stack<UserAction>();


    public interface UndoListener {
        void onChanged();
    }

    public static String TAG = "MyUndoManager";

    /**
     * Once the undo stack exceeds this size, the oldest action at index 0 is dropped.
     */
    public int maxSize = 500;

    public UndoManager() {
    }

    /**
     * Returns the previous listener. A new non-null listener is called at once, synchronously, so
     * it can read the current state.
     */
    public synchronized UndoListener setListener(UndoListener listener) {
        UndoListener answer = this.listener;
        this.listener = listener;
        if (listener != null) {
            listener.onChanged();
        }
        return answer;
    }

    /**
     * This is a synchronized wrapper, and record itself takes no lock.
     */
    public synchronized void add(UserAction action) {
        record(action);
    }

    //清空前调用
    public void onCleared() {
    }

    public final void record(final UserAction action) {
        undoStack.push(action);
        redoStack.clear();
        // At most one removal is needed, because each push adds only one action.
        if (undoStack.size() > maxSize) {
            undoStack.remove(0);
        }
        postChanged();
    }

    /**
     * The listener is notified later through ThreadUtils.post, so it may observe stacks changed
     * again since; a listener removed meanwhile is not told.
     */
    private void postChanged() {
        if (listener != null) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    UndoListener current = listener;
                    if (current != null) {
                        current.onChanged();
                    }
                }
            });
        }
    }

    public synchronized boolean canUndo() {
        return (undoStack.size() > 0);
    }

    public synchronized boolean canRedo() {
        return (redoStack.size() > 0);
    }

    public synchronized void clearAll() {
        onCleared();
        redoStack.clear();
        undoStack.clear();
        postChanged();
    }

    @Override
    public void perform() {
        this.redoAll();
    }

    public synchronized void redo() {
        if (canRedo()) {
            try {
                // If perform throws, the action has already been popped and is not re-added, so it
                // leaves both stacks.
                UserAction action = redoStack.pop();
                action.perform();
                // On a Stack, add pushes to the top, the same as push.
                undoStack.add(action);
                postChanged();
            } catch (Exception e) {
                AppLog.e(TAG, "undoTop :%s", e);
            }
        }
    }

    public synchronized void redoAll() {
        // The loop ends because each redo pops one action even when perform fails.
        while (canRedo()) {
            redo();
        }
    }

    @Override
    public void undo() {
        this.undoAll();
    }

    public synchronized void undoAll() {
        while (canUndo()) {
            undoTop();
        }
    }

    public synchronized void undoTop() {

        if (canUndo()) {
            try {
                UserAction action = undoStack.pop();
                action.undo();
                redoStack.push(action);
                postChanged();
            } catch (Exception e) {
                AppLog.e(TAG, "undoTop :%s", e);
            }
        }
    }

}
