/*
 * Lays a window out behind the system bars and keeps its content clear of them.
 * setupEdgeToEdgeWithInsets makes the bars transparent and finds the child of the decor view that
 * holds the content. It tags that view with a ScrimDrawable added to its overlay, and pads it by
 * the system bar, cutout and keyboard insets each time they arrive. Before each draw the scrim
 * samples the composited background color just inside each padded edge through
 * sampleBackgroundColor, paints those colors over the inset strips, and picks light or dark bar
 * icons from their luminance. The tag makes a second setup on the same content root return early.
 */
package app.editor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.elrirel.R;

import java.util.Map;
import java.util.WeakHashMap;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;

final public class EdgeToEdge {
    /*
     * Return the color at (destX, destY) of the tree of views rooted at view,
     * composited from the color and bitmap backgrounds of view and of its
     * visible children under that point over defaultColor.
     */
    public static int sampleColor(View view, float destX, float destY,
                                  int defaultColor, Map<Bitmap, Bitmap> consistencyBuster) {
        // Delegates unchanged; consistencyBuster must be non-null and serves as the cache of
        // readable copies of hardware bitmaps, keyed by the original bitmap.
        return sampleBackgroundColor(view, destX, destY, defaultColor, consistencyBuster);
    }

    /*
     * Return whether the given color is perceptually "light", where light is
     * defined as the luminance being larger than 0.5 in the range 0..1 with
     * 0 being black and 1 being white.
     */
    public static boolean isLightColorValue(int color) {
        return isLightColor(color);
    }

    /**
     * Walks the view tree depth first, compositing each layer over the color so far: first the
     * view's own color or bitmap background, then each visible, non-transparent child whose bounds
     * contain the point. Children are taken in child order, so later ones paint over earlier ones.
     * Coordinates are local to view. A background of any other drawable type contributes nothing,
     * so with no match the result is defaultColor.
     */
    public static int sampleBackgroundColor(
            View view, float destX, float destY, int defaultColor,
            @NonNull Map<Bitmap, Bitmap> consistencyBuster) {
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            // A translucent background color blends with what lies beneath it; an opaque one
            // replaces it.
            defaultColor = ColorUtils.compositeColors(
                    ((ColorDrawable) background).getColor(), defaultColor);
        } else if (background instanceof BitmapDrawable
                && view.getWidth() > 0 && view.getHeight() > 0) {
            // Width and height were checked above because the point is divided by them below; a
            // missing or recycled bitmap adds nothing.
            Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // Pixels of a HARDWARE bitmap can't be read with getPixel, so a 32 by 32 scaled
                // copy converted to ARGB_8888 is read instead. The copy is made once per source
                // bitmap and kept in consistencyBuster; ScrimDrawable passes a WeakHashMap, which
                // drops an entry once the original is no longer referenced.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
                    Bitmap consistentBitmap;
                    if ((consistentBitmap = consistencyBuster.get(bitmap)) == null) {
                        consistentBitmap = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
                        Bitmap x = consistentBitmap.copy(Bitmap.Config.ARGB_8888, false);
                        // createScaledBitmap can return the source itself, which must not be
                        // recycled here; only a separate scaled intermediate is recycled once
                        // copied.
                        if (consistentBitmap != bitmap) consistentBitmap.recycle();
                        consistentBitmap = x;
                        consistencyBuster.put(bitmap, consistentBitmap);
                    }
                    bitmap = consistentBitmap;
                }
                // Maps the view-local point into bitmap pixels as if the bitmap were stretched
                // over the whole view, then clamps it into range. Example: view width 200, bitmap
                // width 32, destX 150 gives 32*150/200 = 24; destX 200 would give 32, which clamps
                // to 31.
                int bin = Math.max((int) (bitmap.getWidth() * destX / view.getWidth()), 0);
                bin = Math.min(bin, bitmap.getWidth() - 1);
                int man = Math.max((int) (bitmap.getHeight() * destY / view.getHeight()), 0);
                man = Math.min(man, bitmap.getHeight() - 1);
                defaultColor = ColorUtils.compositeColors(
                        bitmap.getPixel(bin, man), defaultColor);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                // Hidden, gone and fully transparent children are skipped, but a partial alpha is
                // not applied to the sampled color.
                if (child.getVisibility() == View.VISIBLE
                        && child.getAlpha() != 0f) {
                    // Converts to the child's coordinates by adding the parent's scroll offset and
                    // subtracting the child's position. Example: destX 50, scrollX 0 and a child
                    // at x 40 give x 10, which is inside any child wider than 10.
                    float x = destX + view.getScrollX() - child.getX();
                    float y = destY + view.getScrollY() - child.getY();
                    if (x >= 0 && y >= 0
                            && x < child.getWidth() && y < child.getHeight()) {
                        defaultColor = sampleBackgroundColor(
                                child, x, y, defaultColor, consistencyBuster);
                    }
                }
            }
        }
        return defaultColor;
    }


    /**
     * Applies the edge-to-edge setup to the dialog's window, then treats taps in the area above
     * the content root as taps outside the dialog. The dialog must already have a window. The
     * content root is looked up once here, but its top is read at touch time.
     */
    public static void setupDialogEdgeToEdge(@NonNull Dialog dialog) {
        Window window = dialog.getWindow();

        setupEdgeToEdge(window);

        View contentRoot = findContentRoot(window);

        // Touches above the content root are consumed; a released one is
        // forwarded to the dialog as an outside touch.
        window.getDecorView().setOnTouchListener((v, event) -> {
            // Event coordinates are relative to the decor view, the content root's parent, so
            // getTop compares in the same space; touches at or below it go on to normal dispatch.
            if (event.getY() >= contentRoot.getTop()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The original event still belongs to the dispatch in progress, so a copy is
                // changed and sent, then recycled.
                MotionEvent x = MotionEvent.obtain(event);
                x.setAction(MotionEvent.ACTION_OUTSIDE);
                dialog.onTouchEvent(x);
                x.recycle();
            }
            return true;
        });
    }

    /**
     * True once setupEdgeToEdgeWithInsets has tagged this window's content root.
     */
    public static boolean hasInsetsHandler(@NonNull Window window) {
        return findContentRoot(window).getTag(R.id.window_insets_handler) != null;
    }

    public static void setupEdgeToEdge(@NonNull Window window) {
        setupEdgeToEdgeWithInsets(window, true);
    }
    /**
     * With drawScrim false, the bars are still made transparent and the padding is still applied,
     * but the scrim paints nothing and updateBounds gives both bars light icons.
     */
    public static void setupEdgeToEdgeWithInsets(@NonNull Window window, boolean drawScrim) {
        applyTransparentSystemBars(window);

        /**
         * Walk up the parent until we find a view whose parent is the
         * window's decor view.  This view should be the root view of the
         * activity content.  This is later needed as the tag / store for
         * the insets.
         */
        View contentRoot = findContentRoot(window);
        // Returning here keeps a second listener and overlay from being added and the padding from
        // being captured again.
        if (contentRoot.getTag(R.id.window_insets_handler) != null) {
            return;
        }

        // Keep the content of a bottom-anchored, wrap-content window at the bottom.
        if (window.getAttributes().height == WindowManager.LayoutParams.WRAP_CONTENT
                && (window.getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                && contentRoot.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentRoot.getLayoutParams();
            int gravity = layoutParams.gravity;
            // Because & binds tighter than |, this is BOTTOM combined with the old gravity
            // stripped of its vertical bits, and UNSPECIFIED_GRAVITY counts as none. Example: TOP
            // | CENTER_HORIZONTAL becomes BOTTOM | CENTER_HORIZONTAL.
            layoutParams.gravity = Gravity.BOTTOM
                    | (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY ? 0 : gravity)
                    & ~Gravity.VERTICAL_GRAVITY_MASK;
            contentRoot.setLayoutParams(layoutParams);
        }

        ScrimDrawable scrim = new ScrimDrawable(window, contentRoot, drawScrim);
        contentRoot.setTag(R.id.window_insets_handler, scrim);

        // The starting padding is captured once, so each insets pass adds to it rather than to the
        // padding left by the previous pass.
        int paddingLeft = contentRoot.getPaddingLeft();
        int paddingTop = contentRoot.getPaddingTop();
        int paddingRight = contentRoot.getPaddingRight();
        int paddingBottom = contentRoot.getPaddingBottom();
        contentRoot.setFitsSystemWindows(false);
        // The overlay draws the scrim above the content root and its children; its size comes from
        // setBounds in updateBounds.
        contentRoot.getOverlay().add(scrim);

        ViewCompat.setOnApplyWindowInsetsListener(contentRoot, (view, insetsCompat) -> {
            Insets insets = insetsCompat.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            Insets ime = insetsCompat.getInsets(
                    WindowInsetsCompat.Type.ime());
            // The bottom uses the taller of the bar inset and the keyboard inset. Example: bar
            // bottom 48 and keyboard bottom 300 add 300 to the bottom padding, and with the
            // keyboard hidden they add 48.
            view.setPadding(
                    paddingLeft + insets.left,
                    paddingTop + insets.top,
                    paddingRight + insets.right,
                    paddingBottom + Math.max(insets.bottom, ime.bottom));
            scrim.insets = insets;
            scrim.invalidateSelf();
            // Consuming the insets stops them reaching the children, which already sit inside the
            // padding.
            return WindowInsetsCompat.CONSUMED;
        });

        // Sample the background colors before each draw.
        contentRoot.getViewTreeObserver().addOnPreDrawListener(() -> {
            scrim.updateBounds();
            // Returning true lets the draw proceed; updateBounds invalidates the scrim itself when
            // a color or size changed.
            return true;
        });
        // Requests a fresh insets dispatch so the listener runs even if insets were delivered
        // before it was set.
        ViewCompat.requestApplyInsets(contentRoot);
    }

    /**
     * Returns the ancestor of android.R.id.content that sits directly under the decor view, or the
     * decor view itself if the window has no content view. If the walk reaches a view whose parent
     * is not a View before reaching the decor view, that topmost view is returned.
     */
    public static View findContentRoot(@NonNull Window window) {
        View decorView = window.getDecorView();
        View content = window.findViewById(android.R.id.content);

        if (content == null) {
            return decorView;
        }

        View contentRoot = content;
        while (contentRoot.getParent() instanceof View
                && contentRoot.getParent() != decorView) {
            contentRoot = (View) contentRoot.getParent();
        }
        return contentRoot;
    }

    public static boolean isLightColor(int color) {
        // Uses relative luminance of the linearized sRGB channels, so mid gray 0x808080 gives
        // about 0.22 and counts as dark, while white gives 1.0 and counts as light.
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Makes both bars transparent and lets the window lay out under the bars and the display
     * cutout; steps are gated by API level only where the call needs a newer one.
     */
    public static void applyTransparentSystemBars(Window window) {
        // Necessary to ensure that the window will fill the entire screen.
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Necessary to ensure that the window will draw the background
        // drawable for the scrim.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Let the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(window, false);

        // Explicitly set the color to transparent. This way, if the nav bar
        // or status bar has a translucent overlay by default already, it
        // doesn't stack up with the scrim colors to be too opaque.
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Without this, the divider line between the content and the navigation bar would
            // still show over the transparent bar.
            window.setNavigationBarDividerColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = 1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Passing no inset types stops the window from being shrunk to avoid any of them,
                // so the insets reach the content listener instead.
                params.setFitInsetsTypes(0);
            }
            window.setAttributes(params);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Since we explicitly set the color, we need to tell the system
            // that we don't need these scrim. Otherwise, the user's translucent
            // colors will stack up with the system's scrim colors.
            window.setStatusBarContrastEnforced(false);
            window.setNavigationBarContrastEnforced(false);
        }

        // Resize the content when the keyboard is shown so that the root
        // layout's insets stay updated.
        window.setSoftInputMode(
                (window.getAttributes().softInputMode
                        & ~WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Overlay drawable that paints four inset strips in colors sampled from the content. The
     * insets listener writes insets and updateBounds writes the colors, both on the UI thread, and
     * draw reads them.
     */
    public static final class ScrimDrawable extends Drawable {
        public final Paint paint = new Paint();
        /**
         * Passed to sampleColor as consistencyBuster; weak keys let the readable copies go
         * together with their source bitmaps.
         */
        public final Map<Bitmap, Bitmap> colorCache =
                new WeakHashMap<>();
        public final Window window;
        public final View view;
        public final boolean drawScrim;
        public final int fallbackColor;
        public Insets insets = Insets.NONE;
        public int topColor, bottomColor, leftColor, rightColor;

        public ScrimDrawable(@NonNull Window window, @NonNull View view, boolean drawScrim) {
            this.window = window;
            this.view = view;
            this.drawScrim = drawScrim;

            TypedValue x = new TypedValue();
            view.getContext().getTheme().resolveAttribute(
                    android.R.attr.colorBackground, x, true);
            // If colorBackground resolves to anything other than a color integer, such as a
            // drawable, black is used.
            this.fallbackColor = x.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && x.type <= TypedValue.TYPE_LAST_COLOR_INT
                    ? x.data : Color.BLACK;
        }

        public void fillRect(Canvas canvas, int color,
                             int left, int top, int right, int bottom) {
            paint.setColor(color);
            canvas.drawRect(left, top, right, bottom, paint);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (!drawScrim) {
                return;
            }
            View view = this.view;

            int w = view.getWidth();
            int h = view.getHeight();

            // The top and bottom strips span the full width, and the side strips fill only the
            // height between them, so the top and bottom strips paint the corners. An inset of
            // zero gives an empty strip.
            fillRect(canvas, topColor, 0, 0, w, insets.top);
            fillRect(canvas, bottomColor, 0, h - insets.bottom, w, h);
            fillRect(canvas, leftColor, 0, insets.top, insets.left, h - insets.bottom);
            fillRect(canvas, rightColor, w - insets.right, insets.top, w, h - insets.bottom);
        }

        /**
         * Runs before every draw. Samples the color just inside each padded edge, at the middle of
         * the other axis, so each strip matches the content next to its bar.
         */
        public void updateBounds() {
            if (!drawScrim) {
                // Without a scrim, both bars always get light icons, whatever the content shows.
                WindowInsetsControllerCompat controller =
                        WindowCompat.getInsetsController(window, view);
                controller.setAppearanceLightStatusBars(false);
                controller.setAppearanceLightNavigationBars(false);
                return;
            }

            int width = view.getWidth();
            int height = view.getHeight();
            if (width == 0 || height == 0) {
                // Not laid out yet.
                return;
            }
            int bx = width / 2;
            int by = height / 2;

            // Example: a 1080 by 2000 root with top padding 80 is sampled at (540, 80), the first
            // row below the top bar. The bottom and right samples subtract 1 to stay inside the
            // last row and column.
            int top = sampleColor(view, bx, view.getPaddingTop(),
                    fallbackColor, colorCache);
            int bottom = sampleColor(view, bx,
                    height - view.getPaddingBottom() - 1, fallbackColor, colorCache);
            int left = sampleColor(view, view.getPaddingLeft(), by,
                    fallbackColor, colorCache);
            int right = sampleColor(view, width - view.getPaddingRight() - 1, by,
                    fallbackColor, colorCache);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before API 26, light bottom and side colors are replaced
                // with dark gray.
                if (isLightColorValue(bottom)) {
                    bottom = Color.DKGRAY;
                }
                if (isLightColorValue(left)) {
                    left = Color.DKGRAY;
                }
                if (isLightColorValue(right)) {
                    right = Color.DKGRAY;
                }
            }
            // Only a changed color or size triggers setBounds and invalidateSelf. This runs on
            // every pre-draw, so an unchanged frame does not request another redraw.
            if (topColor != top
                    || bottomColor != bottom
                    || leftColor != left
                    || rightColor != right
                    || getBounds().width() != width
                    || getBounds().height() != height) {
                topColor = top;
                bottomColor = bottom;
                leftColor = left;
                rightColor = right;
                setBounds(0, 0, width, height);
                invalidateSelf();
            }
            WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, view);
            controller.setAppearanceLightStatusBars(isLightColorValue(top));
            // The navigation bar's icons follow the strip that holds the bar: the right or left
            // strip when that side has an inset, otherwise the bottom one.
            controller.setAppearanceLightNavigationBars(isLightColorValue(insets.right > 0
                    ? right : (insets.left > 0 ? left : bottom)));
        }

        /**
         * Alpha and color filters are ignored, so the strips always draw in their sampled colors.
         * getOpacity reports TRANSLUCENT because those colors may carry alpha.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
