/*
 * Result callback that refreshes the matte UI's display on any result, null included.
 */
package layout.matte

import android.graphics.Bitmap
import callback.ResultCallback

class EraserActionCallbackB(private val ui: BaseMatteMethodMenusUI): ResultCallback<Bitmap> {
    override fun onResult(bitmap: Bitmap?) {
        ui.refreshDisplay()
    }

}
