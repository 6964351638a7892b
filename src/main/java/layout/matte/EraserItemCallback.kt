/*
 * After an erase finishes, refreshes the display and records an undoable erase action.
 */
package layout.matte

import android.graphics.Bitmap
import callback.ResultCallback
import java.lang.ref.WeakReference

class EraserItemCallback(
    private val ui: BaseMatteMethodMenusUI, private val eraserItem: BaseMatteMethodMenusUI.EraserItem
) : ResultCallback<Bitmap> {
    override fun onResult(bitmap: Bitmap) {
        ui.refreshDisplay()
        // The action gets a copy of the current one-time eraser queue and a weak reference to the
        // live queue. `oldMaskForEraser` and `oldResultForEraser` must already be set, or `!!`
        // throws.
        val eraseAction = ui.EraserAction(ui.oldMaskForEraser!!, ui.oldResultForEraser!!,
            eraserItem, ArrayList(ui.onetimeEraserQueue), WeakReference(ui.onetimeEraserQueue))
        ui.undoManager.add(eraseAction)
    }
}
