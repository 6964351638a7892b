/*
 * A view-stack page that wraps an already inflated panel and does nothing on hide, pop or
 * activation. It can always be popped, and it asks for wrap-content height.
 */
package app.maker;

import android.view.View;
import android.view.ViewGroup;

import app.ui.ViewStack;
import callback.ResultCallback;

/**
 * A panel page of the maker's view stack: an inflated panel view, set up once by the given callback
 * when the page is made, then pushed and popped as it is.
 */
public class ExchangeState implements ViewStack.ViewPage {
    public final View view;

    public ExchangeState(View view, ResultCallback<View> setup) {
        this.view = view;
        // The setup callback runs inside the constructor, so the view is wired before the page is
        // ever pushed; setup must not be null.
        setup.onResult(view);
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onPop() {
    }

    @Override
    public boolean canPop() {
        return true;
    }

    @Override
    public View getView() {
        return view;
    }

    /** The panel keeps its own height, at the bottom of the stack's container. */
    @Override
    public int getViewLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setActive(boolean active) {
    }
}
