/*
 * Fades each child by how far its center sits from the middle of the RecyclerView along the
 * picker's orientation. updateChildAlpha takes the RecyclerView's length on that axis, halves it
 * for the center, and finds the child's center. It passes the absolute gap between them to
 * alphaForDistance, which scales linearly: a centered child gets 1 and one half the length away
 * gets 0.
 */
package app.picker.fade

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvefen.valuepicker.model.Orientation
import effect.ValueItemEffectStrategy
import kotlin.math.abs

class ChildAlphaUpdater : ValueItemEffectStrategy {
    override fun updateChildAlpha(
        child: View,
        recyclerView: RecyclerView,
        orientation: Orientation
    ) {
        child.alpha = alphaForDistance(
            abs(getRecyclerCenter(recyclerView, orientation) - getChildCenter(child, orientation)),
            getRecyclerDimension(recyclerView, orientation)
        )
    }

    fun getRecyclerCenter(
        recyclerView: RecyclerView,
        orientation: Orientation
    ): Float {
        return getRecyclerDimension(recyclerView, orientation) / 2f
    }

    fun getRecyclerDimension(
        recyclerView: RecyclerView,
        orientation: Orientation,
    ): Int {
        return when (orientation) {
            Orientation.VERTICAL -> recyclerView.height
            Orientation.HORIZONTAL -> recyclerView.width
        }
    }

    fun getChildCenter(
        child: View,
        orientation: Orientation
    ): Int {
        return when (orientation) {
            // top and left are relative to the parent, so this center is in the same space as
            // getRecyclerCenter, which counts from 0.
            Orientation.VERTICAL -> child.height / 2 + child.top
            Orientation.HORIZONTAL -> child.width / 2 + child.left
        }
    }

    fun alphaForDistance(
        rvDistanceFrmChildCenter: Float,
        rvDimension: Int
    ): Float {
        // Example: height 400 and child center 300 give distance 100, so alpha is 1 - 100/200 =
        // 0.5.
        return 1 - rvDistanceFrmChildCenter / (rvDimension / 2f)
    }
}
