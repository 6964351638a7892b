/*
 * Result callback that refreshes the matte UI's display when a bitmap arrives, unless the cancel
 * flag is set; the bitmap is ignored.
 */
package layout.matte

import android.graphics.Bitmap
import callback.ResultCallback
import com.elrirel.utils.CancelFlag

class CancelFlagCallback(private val cancelFlag: CancelFlag, private val ui: BaseMatteMethodMenusUI
): ResultCallback<Bitmap> {

    override fun onResult(bitmap: Bitmap) {
        if(!cancelFlag.isCancelled()){
            ui.refreshDisplay()
        }
    }
}
