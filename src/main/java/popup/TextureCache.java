/*
 * A static helper that inflates a layout into a focusable, wrap-content PopupWindow shown below
 * the anchor. It returns the window so the caller can dismiss it. A click anywhere on the content
 * closes the window before the handler runs.
 */
package popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callback.ActionHandler;

/** Shows a small popup menu from a layout next to a view; a tap on the popup is its action. */
public final class TextureCache {
    private TextureCache() {
    }

    public static PopupWindow showPopup(View anchor, int layoutId, ActionHandler<PopupWindow, View> onAction) {
        View content = LayoutInflater.from(anchor.getContext()).inflate(layoutId, null);
        final PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        // The window is dismissed first, so the handler receives a window that is already closed;
        // a null handler only closes it.
        content.setOnClickListener(v -> {
            window.dismiss();
            if (onAction != null) {
                onAction.handle(window, anchor);
            }
        });
        window.showAsDropDown(anchor);
        return window;
    }
}
