package model.editor;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.elrirel.data.MySize;
import com.elrirel.utils.MyUndoManager;

/**
 * Elements reach this through CollectionElement.getEditHost, which gives them the document, the
 * undo manager and the activity.
 */
public interface EditHost {
    float getZoom();

    FrameCollection getDocument();

    MySize getScreenSize();

    MyUndoManager getUndoManager();
    FragmentActivity getActivity();

    void refresh();

    void scrollTo(int x, int y);

    void setRoot(CollectionElement collectionElement);

    void showLayer(CollectionElement collectionElement, boolean selected);

    FrameLayout getContainerView();
    int getPageIndex();
}
