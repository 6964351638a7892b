/*
 * Looks for a view with the given id among the direct children of a view, calling findViewById on
 * each child in index order and returning the first match; the view itself is never checked, and a
 * non-group view yields null.
 */
package app.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

public class ViewFinder {
    /**
     * 在子View中查找指定id的View
     */
    @Nullable
    public static <T extends View> T findViewRecursive(View view, @IdRes int id) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                // The cast to T is unchecked.
                T childView = (T) child.findViewById(id);
                if (childView != null) {
                    return childView;
                }
            }
        }
        return null;
    }
}
