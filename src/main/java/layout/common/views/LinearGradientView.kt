/*
 * Frame layout holding one full-size child whose background is a top-to-bottom gradient. The
 * gradient starts as white to black and is rebuilt whenever `gradientColor` is given a different
 * value.
 */
package layout.common.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.airbnb.lottie.model.content.GradientColor

class LinearGradientView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null
                                                   , defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var gradientColor: GradientColor = GradientColor(null, intArrayOf(Color.WHITE, Color.BLACK))
        set(value) {
            // Equal values are ignored, so no new drawable is built.
            if(value != field) {
                field = value
                gradientView.background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    value.colors
                )
            }
        }


    /**
     * The property initializer of `gradientColor` does not run its setter, so this view is not
     * touched before it exists.
     */
    val gradientView: View = View(context)

    init {
        gradientView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(gradientView)
        // The default gradient is applied here because the initial `gradientColor` value never
        // passes through the setter.
        gradientView.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.WHITE, Color.BLACK))
    }


}
