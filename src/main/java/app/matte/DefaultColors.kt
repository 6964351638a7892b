package app.matte

import android.graphics.Color

object DefaultColors {

    /**
     * Red and green are 0; blue equals the alpha because alpha * 255 / 255 keeps the value, e.g.
     * 128 gives 128.
     */
    val defaultColor: Int = Color.argb(
        VipRepository.alpha(),
        0,
        0,
        VipRepository.alpha() * 255 / 255
    )


}
