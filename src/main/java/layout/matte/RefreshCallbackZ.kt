/*
 * Result callback that only refreshes the matte UI's display and ignores the bitmap.
 */
package layout.matte

import android.graphics.Bitmap
import callback.ResultCallback

class RefreshCallbackZ(private val ui:BaseMatteMethodMenusUI): ResultCallback<Bitmap> {

    override fun onResult(result: Bitmap) {
        ui.refreshDisplay()
    }
}
