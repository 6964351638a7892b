/*
 * Shows a banner panel below an anchor view only while the layout leaves room for it, and asks a
 * loader for an ad once showing is allowed. Visibility is rechecked on each global layout pass and
 * window visibility change, and the panel turns visible only after the current AdSlot calls
 * markLoaded. Detaching unregisters the listener and closes the slot, so the next passing check
 * requests a new one.
 */
package layout.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.provider.AdViewProvider;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Banner that can collapse to zero height.
 */
public final class PageBanner extends FrameLayout {
    public final View anchor;
    public final BooleanSupplier canShow;
    public final Consumer<AdSlot> adLoader;
    /**
     * Held in a field so the same listener object can be removed on detach.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::updateVisibility;

    public AdSlot ad;

    public PageBanner(Activity activity, View anchor, BooleanSupplier canShow) {
        // If the application does not implement AdViewProvider nothing loads the slot, so the
        // banner stays hidden.
        this(anchor, canShow, slot -> {
            if (activity.getApplication() instanceof AdViewProvider)
                ((AdViewProvider) activity.getApplication()).provideAdView().showBanner(activity, slot);
        });
    }
    public PageBanner(View anchor, BooleanSupplier canShow, Consumer<AdSlot> adLoader) {
        super(anchor.getContext());
        this.anchor = anchor;
        this.canShow = canShow;
        this.adLoader = adLoader;
        setPadding(0, dp(16), 0, 0);
        setVisibility(GONE);
    }

    public void attachTo(LinearLayout panel) {
        panel.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(76)));
    }

    // pixel density conversion for layout sizes.
    public final int dp(int value) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Rounds the scaled value: at density 2.75, dp(16) is 44 and dp(76) is 209.
        return Math.round(value * metrics.density);
    }

    // true when no sibling after the anchor is visible
    public final boolean hasNoVisibleSiblingAfter() {
        // An anchor without a ViewGroup parent counts as having no later siblings; INVISIBLE or
        // GONE siblings do not block the banner.
        if (!(anchor.getParent() instanceof ViewGroup)) return true;
        ViewGroup parent = (ViewGroup) anchor.getParent();
        for (
                int i = parent.indexOfChild(anchor) + 1;
                i < parent.getChildCount(); i++
        ) if (parent.getChildAt(i).getVisibility() == View.VISIBLE) return false;
        return true;
    }

    // true while the anchor's root insets of Type.ime() are visible
    public final boolean isImeVisible() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(anchor);
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    public void updateVisibility() {
        // All conditions must hold; the anchor needs at least 360dp, 990px at density 2.75, and
        // the font scale must be below 1.3.
        boolean shouldShow = isAttachedToWindow() &&
                anchor.isShown() &&
                getWindowVisibility() == VISIBLE &&
                anchor.getWidth() >= dp(360) &&
                getResources().getConfiguration().fontScale < 1.3f &&
                hasNoVisibleSiblingAfter() &&
                !isImeVisible() &&
                canShow.getAsBoolean();
        // While ad is non-null, even after the slot closed itself, no new request is made until
        // detach clears it.
        if (shouldShow && ad == null) {
            ad = new AdSlot();
            adLoader.accept(ad);
        }
        setVisibility(shouldShow && ad != null && ad.loaded ? VISIBLE : GONE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        if (ad != null) {
            // close runs any callback stored by runOnDismiss before the slot is dropped.
            ad.close();
            ad = null;
        }
        setVisibility(GONE);
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateVisibility();
    }

    public final class AdSlot {
        public boolean closed;
        public boolean loaded;
        public Runnable onClose;

        public FrameLayout getView() {
            return PageBanner.this;
        }

        public boolean isActive() {
            // Active only while open, still the banner's current slot, and the banner is attached.
            return !closed && ad == this && isAttachedToWindow();
        }



        public void runOnDismiss(Runnable callback) {
            // An inactive slot runs the callback at once; an active one keeps only the latest
            // callback.
            if (isActive()) onClose = callback;
            else callback.run();
        }

        public void close() {
            // Repeated calls do nothing, so the dismiss callback runs at most once.
            if (closed) return;
            closed = true;
            loaded = false;
            setVisibility(GONE);
            if (onClose != null) {
                onClose.run();
                onClose = null;
            }
        }

        public void markLoaded() {
            // Loads finishing after the slot was closed, replaced or detached are ignored.
            if (!isActive()) return;
            loaded = true;
            updateVisibility();
        }
    }

}
