/*
 * Sends template_exposure events when a bound view is at least half visible. bindTemplate replaces
 * any earlier observer for the view, then attaches one that follows window attach and detach.
 * While the view is attached, scroll and global layout callbacks rerun the visibility check. The
 * map holds views as weak keys and each observer keeps only a weak reference to its view.
 */
package analytics

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import com.elrirel.analytics.ProductAnalytics
import java.lang.ref.WeakReference
import java.util.WeakHashMap

object TemplateExposureTracker {
    private val observers = WeakHashMap<View, ExposureObserver>()

    @JvmStatic
    @JvmOverloads
    fun bindTemplate(view: View, templateId: String?, category: String? = null) {
        observers.remove(view)?.detach()
        // A null or blank id leaves the view unbound once its old observer is detached.
        if (templateId.isNullOrBlank()) return
        val observer = ExposureObserver(view, templateId, category)
        observers[view] = observer
        observer.attach()
    }

    private class ExposureObserver(
        view: View,
        private val templateId: String,
        private val category: String?
    ) : View.OnAttachStateChangeListener,
        ViewTreeObserver.OnScrollChangedListener,
        ViewTreeObserver.OnGlobalLayoutListener {
        private val viewRef = WeakReference(view)
        private var treeObserver: ViewTreeObserver? = null

        fun attach() {
            val view = viewRef.get() ?: return
            view.addOnAttachStateChangeListener(this)
            // An already attached view gets no attach callback, so observation starts at once.
            if (view.isAttachedToWindow) observe(view)
        }

        fun detach() {
            removeListeners()
            viewRef.get()?.removeOnAttachStateChangeListener(this)
        }

        override fun onViewAttachedToWindow(view: View) {
            observe(view)
        }

        override fun onViewDetachedFromWindow(view: View) {
            removeListeners()
        }

        override fun onScrollChanged() = check()

        override fun onGlobalLayout() = check()

        private fun observe(view: View) {
            // Listeners on an earlier tree observer are dropped first, so repeated attaches never
            // register twice.
            removeListeners()
            treeObserver = view.viewTreeObserver
            treeObserver?.addOnScrollChangedListener(this)
            treeObserver?.addOnGlobalLayoutListener(this)
            // The posted check covers a view that is already laid out and may get no further
            // callback.
            view.post(::check)
        }

        private fun removeListeners() {
            // A dead ViewTreeObserver throws on removal, so only a live one is touched; the
            // reference is cleared either way.
            treeObserver?.takeIf(ViewTreeObserver::isAlive)?.let { observer ->
                observer.removeOnScrollChangedListener(this)
                observer.removeOnGlobalLayoutListener(this)
            }
            treeObserver = null
        }

        // Reports an exposure once at least half of the view is visible on screen.
        private fun check() {
            val view = viewRef.get() ?: return
            if (!view.isShown || view.windowVisibility != View.VISIBLE || view.width <= 0 || view.height <= 0) return
            val visibleRect = Rect()
            if (!view.getGlobalVisibleRect(visibleRect)) return
            val visibleArea = visibleRect.width().toLong() * visibleRect.height().toLong()
            val totalArea = view.width.toLong() * view.height.toLong()
            // Example: a 100 by 200 view showing 100 by 100 gives 10,000 times 2, which equals
            // 20,000, so it reports. There is no flag, so each later passing check reports again.
            if (visibleArea * 2 >= totalArea) {
                ProductAnalytics.trackTemplateEvent("template_exposure", templateId, category)
            }
        }
    }
}
