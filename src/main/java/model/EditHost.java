/*
 * The interface the editor screen implements for its elements. Through it they reach the activity,
 * the container and size they lay out in, the scale, the root FrameCollection from getProject, and
 * the undo manager. Elements report back through onEditItemChanged, onItemRemoved and
 * onParentSizeChanged.
 */
package model;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.elrirel.data.MySize;
import com.elrirel.utils.MyUndoManager;

/**
 * The editor screen that holds the collection elements: their container view, the current
 * project, the undo manager, and the place that is told when elements change.
 */
public interface EditHost {
    FragmentActivity getActivity();

    FragmentActivity getFragmentActivity();

    int getFragmentContainerId();

    View getView();

    FrameLayout getEditContainer();

    MySize getEditorSize();

    void onParentSizeChanged(int width, int height);

    float getScale();

    FrameCollection getProject();

    MyUndoManager getUndoManager();

    /**
     * The boolean tells whether the changed item is now selected.
     */
    void onEditItemChanged(CollectionElement item, boolean selected);

    void onItemRemoved(CollectionElement item);

    /** Clears the scratch bitmap. */
    void clearBitmap();

    /** Unselects the selected element, if any. */
    void clearSelection();
}
