/*
 * Keeps a stack of pages shown inside one RelativeLayout. The top page is visible, and the pages
 * under it are hidden or removed. Pushing a page hides or destroys the previous top, moves the new
 * page to the top (dropping any older entry for it), bottom-aligns its view and animates it in.
 * Popping removes entries from the top, either one or all down to a given page, reveals the new
 * top when it should be shown, and tells listeners. Only one AnimatorSet runs at a time, and each
 * new animation ends the previous one. rootView is hidden or shown around pushes and pops
 * according to visibilityPredicate.
 */
package app.ui;

import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import functions.Function;
import com.airbnb.lottie.model.layer.Layer;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CacheHolder;
import com.elrirel.utils.ListUtils;

import java.util.Stack;

public class ViewStack {
    /**
     * A page that reports itself as full screen is never hidden with onHide when covered, is never
     * used as the view to hide in a push animation, and is not re-shown when revealed by a pop.
     */
    public static interface FullScreenView extends ViewPage {
        public boolean isFullScreen();
    }

    /**
     * The stack calls setActive(true) when it pushes a page, onHide and onPop when the page is
     * covered or removed, and canPop to ask whether the page may be popped.
     */
    public static interface ViewPage {
        void  onHide();
        void onPop();
        boolean canPop();
        View getView();
        int getViewLayoutHeight();
        void setActive(boolean active);
    }

    public static class ViewEntry {
        public ViewPage view;
        /**
         * When set, a page covered by a push is popped and removed from the container instead of
         * being hidden. It is also popped even if canPop returns false.
         */
        public boolean destroyOnHide = false;
        /**
         * This is fixed when the entry is created: false for full-screen pages and true otherwise.
         */
        public boolean needsShow = true;

        public ViewEntry(ViewPage view){
            this.view = view;
            needsShow = !checkFullScreen();
        }

        public static boolean isFullScreenEntry(ViewEntry entry) {
            return entry.checkFullScreen();
        }

        public final boolean checkFullScreen() {
            if (view instanceof FullScreenView) {
                return ((FullScreenView)view).isFullScreen();
            } else {
                return false;
            }
        }
    }

    /**
     * Listener calls are keyed by Layer.buildKey on the page and the event name.
     */
    public CacheHolder<ViewStackListener> listeners = new CacheHolder<ViewStackListener>();
    public RelativeLayout container;
    public Stack<ViewEntry> stack = new Stack<ViewEntry>();
    public AnimatorSet animator;
    public View rootView;
    /**
     * When set, returning true for a pushed page hides rootView. After a pop, rootView is shown
     * again only if this is set and returns false for the new top.
     */
    public Function<Boolean, ViewPage> visibilityPredicate;// to determine whether to hide rootView

    public ViewStack(RelativeLayout container) {
        this.container = container;
    }

    public CacheHolder<ViewStackListener> getListeners() {
        return listeners;
    }

    public int size() {
        return stack.size();
    }

    /**
     * Because the target is the top entry, this pops exactly one entry.
     */
    public void popIfTop(ViewPage page) {
        ViewPage top = peek();
        if (top == page) {
            popUntil(page);
        }
    }

    /**
     * A null target pops only the top entry.
     */
    public boolean pop() {
        return popUntil(null);
    }

    /** Pops every page, top first; stops at a page that refuses to pop. */
    public void hideAll() {
        while (stack.size() > 0) {
            int before = stack.size();
            pop();
            // A page whose canPop returns false is left on the stack, so the loop stops instead of
            // spinning.
            if (stack.size() >= before) {
                break;
            }
        }
    }

    /**
     * Removes entries from the top down to and including page. If page is not in the stack, it
     * keeps going until the stack is empty or a page refuses to pop. Returns false only when the
     * stack was already empty; it also returns true when a page refuses or an exception is logged.
     */
    public boolean popUntil(final ViewPage page) {
        try {
            if (stack.size() < 1) {
                return false;
            }else {
                // Any running animation is ended before the stack changes.
                cancelAnimation();
                boolean needsFullyPop = false;
                while (true) {
                    ViewEntry entry = stack.peek();
                    // This stays true while the top entry is not the target, which keeps the loop
                    // going after this pop.
                    if (page != null && entry.view != page) {
                        needsFullyPop = true;
                    } else {
                        needsFullyPop = false;
                    }
                    // A page that refuses to pop stops the whole walk, and any pages above it have
                    // already been removed.
                    if (!entry.destroyOnHide && !entry.view.canPop()) {
                        return true;
                    } else {
                        final View view = entry.view.getView();
                        try {
                            // A failing onPop is logged and does not stop the pop.
                            entry.view.onPop();
                        } catch (Exception ex) {
                            AppLog.errorWithThrowable("ViewStack", ex);
                        }
                        // onPop may itself change the stack. If it left nothing, the view is only
                        // animated out.
                        if (stack.size() < 1) {
                            // Nothing to show
                            animatePop(view, null, new Runnable() {
                                @Override
                                public void run() {
                                    // do nothing
                                }
                            });
                            return false;
                        } else {
                            stack.pop();
                            listeners.listen(Layer.buildKey(entry.view, "onViewPop"), value -> value.onViewPop(entry.view));
                            final View shown;
                            // Only the final pop of a walk reveals the page below. Intermediate
                            // pops animate out with nothing shown.
                            if (stack.size() > 0 && !needsFullyPop) {
                                final ViewEntry prevEntry = stack.peek();
                                // A full-screen entry below is not re-shown, so no view is brought
                                // to the front for it.
                                if (prevEntry.needsShow) {
                                    prevEntry.view.setActive(false);
                                    listeners.listen(Layer.buildKey(prevEntry.view, "onViewShow"), value -> value.onViewShow(prevEntry.view));
                                    shown = prevEntry.view.getView();
                                } else {
                                    shown = null;
                                }
                                animatePop(view, shown, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (shown != null) {
                                            shown.bringToFront();
                                        }
                                    }
                                });
                            } else {
                                // Nothing to show
                                animatePop(view, null, new Runnable() {
                                    @Override
                                    public void run() {
                                        // do nothing
                                    }
                                });
                            }
                        }
                    }
                    // The loop ends after one pop unless it is still looking for the target.
                    if (!needsFullyPop || stack.size() < 1) {
                        break;
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            // Exceptions are logged and reported as true, so hideAll counts on the stack size
            // rather than this result.
            AppLog.errorWithThrowable("ViewStack", ex);
            return true;
        } finally {
            // This runs on every return. An empty stack makes rootView visible and triggers
            // onStackEmpty, while a non-empty stack restores rootView only under the predicate
            // rule.
            if (stack.size() < 1) {
                // Nothing to show
                if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
                    rootView.setVisibility(View.VISIBLE);
                }
                listeners.listenNext(value -> value.onStackEmpty());
            } else {
                ViewPage topPage = stack.peek().view;
                if (rootView != null && (rootView.getVisibility() != View.VISIBLE) && (visibilityPredicate != null && !visibilityPredicate.Func1(topPage))) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Returns null when the stack is empty.
     */
    public ViewPage peek() {
        ViewPage ret = null;
        if (stack.size()>0) {
            ret = stack.peek().view;
        }
        return ret;
    }

    public void push(final ViewPage view){
        pushView(view, false);
    }

    /**
     * destroyOnHide marks the new page to be destroyed, not hidden, when something is pushed over
     * it later.
     */
    public void pushView(final ViewPage view, final boolean destroyOnHide){
        try {
            // rootView is hidden only when it is visible and the predicate accepts this page. With
            // no predicate, it stays as it is.
            if(rootView != null && rootView.getVisibility() == View.VISIBLE // if showing rootView, need to hide
                    && (visibilityPredicate != null && visibilityPredicate.Func1(view))){
                rootView.setVisibility(View.INVISIBLE);
            }

            ViewEntry prevEntry = null;
            if (stack.size() > 0) {
                prevEntry = stack.peek();
                final ViewEntry topEntry = prevEntry;
                // Pushing the page that is already on top does not push it again; it only calls
                // setActive(false).
                if (prevEntry.view == view) {
                    view.setActive(false);
                    return;
                } else {
                    // This onPop is not wrapped. If it throws, the outer catch logs the exception,
                    // and the new page is not pushed.
                    if (prevEntry.destroyOnHide) {
                        stack.pop();
                        prevEntry.view.onPop();
                        listeners.listen(Layer.buildKey(prevEntry.view, "onViewPop"), value -> value.onViewPop(topEntry.view));
                    } else {
                        if (prevEntry.needsShow) {
                            prevEntry.view.onHide();
                        }
                        listeners.listen(Layer.buildKey(prevEntry.view, "onViewHide"), value -> value.onViewHide(topEntry.view));
                    }
                    // Any older entry for this page deeper in the stack is dropped, so pushing it
                    // again moves it to the top and it appears only once.
                    ListUtils.removeAll(stack, new Function<Boolean, ViewEntry>() {
                        @Override
                        public Boolean Func1(ViewEntry element) {
                            return element.view == view;
                        }
                    });
                }
            }

            final View v = view.getView();
            // The view spans the full width, uses the page's own height, and sits against the
            // bottom of the container.
            int height = view.getViewLayoutHeight();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            v.setLayoutParams(params);

            // A view attached to another parent is detached first, so the container can hold it.
            if (v.getParent() != container && v.getParent() != null) {
                // Remove this from its old parent if necessary
                ((ViewGroup) v.getParent()).removeView(v);
            }

            final ViewEntry entry = new ViewEntry(view);
            entry.destroyOnHide = destroyOnHide;
            stack.push(entry);
            view.setActive(true);
            listeners.listen(Layer.buildKey(view, "onViewShow"), value -> value.onViewShow(view));
            final View current;
            // A full-screen previous page is not passed as the view to hide, so the finish step
            // leaves it alone.
            if (prevEntry != null && !ViewEntry.isFullScreenEntry(prevEntry)) {
                current = prevEntry.view.getView();
            } else {
                current = null;
            }
            final ViewEntry capturedPrevEntry = prevEntry;
            animatePush(v, current, new Runnable() {
                @Override
                public void run() {
                    // After the animation, the covered page's view is made invisible, or it is
                    // removed from the container if that page was destroyed on hide.
                    if(current != null){
                        if (!capturedPrevEntry.destroyOnHide) {
                            capturedPrevEntry.view.getView().setVisibility(View.INVISIBLE);
                        } else {
                            container.removeView(capturedPrevEntry.view.getView());
                        }
                    }
                }
            });
        } catch (Exception ex) {
            AppLog.errorWithThrowable("ViewStack", ex);
        }
    }

    /**
     * Ending the previous AnimatorSet first means only one push or pop animation is ever in
     * flight. The new set is kept so cancelAnimation can end it.
     */
    public void animatePush(View view_to_show, View view_to_hide, Runnable finish) {
        if (animator != null) {
            animator.end();
            animator = null;
        }
        animator = ViewAnimator.INSTANCE.animatePush(container, view_to_show, view_to_hide, finish);
    }

    public void animatePop(View view_to_hide, View view_to_show, Runnable finish) {
        if (animator != null) {
            animator.end();
            animator = null;
        }
        animator = ViewAnimator.INSTANCE.animatePop(container, view_to_hide, view_to_show, finish);
    }

    /**
     * Safe to call with no animation running.
     */
    public void cancelAnimation() {
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    /**
     * onViewShow, onViewHide and onViewPop are sent per page through keyed calls. onStackEmpty is
     * sent once the stack has emptied after a pop.
     */
    public static interface ViewStackListener {
        public void onViewShow(ViewPage view);
        public void onViewPop(ViewPage view);
        public void onViewHide(ViewPage view);
        public void onStackEmpty();
    }
}
