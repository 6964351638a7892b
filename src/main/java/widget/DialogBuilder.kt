/*
 * Fluent builder around one Dialog. The layout is inflated and set as content at creation. The
 * chainable setters either change views right away or store window settings, and show() applies
 * the stored settings to the window's attributes before showing. Instances come from create(), and
 * each setter returns the same builder.
 */
package widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

/**
 * Builds a dialog from a layout: where it sits, how much it dims the screen behind, its width as a
 * share of the screen, its texts, which views show, and what its buttons do.
 */
class DialogBuilder private constructor(context: Context, layoutId: Int) {

    val dialog = Dialog(context)
    /**
     * Inflated without a parent, so the layout root's size attributes are not applied; the width
     * comes from widthRatio or the window default.
     */
    val contentView: View = LayoutInflater.from(context).inflate(layoutId, null)
    private var gravity = Gravity.CENTER
    /**
     * -1 means unset: show() turns on background dimming only for values of 0 or more.
     */
    private var dimAmount = -1f
    /**
     * 0 means unset: show() then keeps the window's own width.
     */
    private var widthRatio = 0.0
    private var animation: String? = null

    init {
        // The title feature must be dropped before setContentView, because requestWindowFeature
        // throws once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(contentView)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, layoutId: Int): DialogBuilder = DialogBuilder(context, layoutId)
    }

    fun gravity(gravity: Int): DialogBuilder = apply { this.gravity = gravity }

    fun dimAmount(amount: Float): DialogBuilder = apply { this.dimAmount = amount }

    /** The view with this id closes the dialog. */
    fun cancelButton(id: Int): DialogBuilder = apply {
        // The safe call ignores a missing id, here and in the other id-based setters.
        contentView.findViewById<View>(id)?.setOnClickListener { dismiss() }
    }

    fun widthRatio(ratio: Double): DialogBuilder = apply { this.widthRatio = ratio }

    fun setText(id: Int, text: CharSequence?): DialogBuilder = apply {
        contentView.findViewById<TextView>(id)?.text = text
    }

    fun setVisible(id: Int, visible: Boolean): DialogBuilder = apply {
        contentView.findViewById<View>(id)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** "bottom": the dialog slides in from the bottom edge. */
    fun animation(name: String): DialogBuilder = apply { this.animation = name }

    /**
     * Each listener also gets this builder, so it can call dismiss() or change texts; a repeated
     * id replaces its earlier listener.
     */
    fun setOnClick(listener: (View, DialogBuilder) -> Unit, vararg ids: Int): DialogBuilder = apply {
        for (id in ids) {
            contentView.findViewById<View>(id)?.setOnClickListener { v -> listener(v, this) }
        }
    }

    fun show() {
        dialog.window?.let { window ->
            val params = window.attributes
            params.gravity = gravity
            if (widthRatio > 0) {
                // Example: widthRatio 0.8 on a 1080-pixel-wide screen gives 864 pixels.
                params.width = (dialog.context.resources.displayMetrics.widthPixels * widthRatio).toInt()
            }
            if (dimAmount >= 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                params.dimAmount = dimAmount
            }
            // Any other animation name leaves the window's default animation.
            if (animation == "bottom") {
                params.windowAnimations = android.R.style.Animation_InputMethod
            }
            // The attributes are set back on the window so the changes take effect; with no window
            // the dialog shows with its defaults.
            window.attributes = params
        }
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
