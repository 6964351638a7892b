/*
 * Staggered grid layout manager that forwards layout and scroll calls to the standard
 * implementation inside try/catch. Any exception is logged instead of reaching the `RecyclerView`.
 */
package layout.common.recycleview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.elrirel.utils.AppLog

class ExpandStaggeredManager(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
    :StaggeredGridLayoutManager(context, attrs, defStyleAttr, defStyleRes){

    /**
     * A failed layout is logged and the pass simply ends, leaving whatever children were already
     * placed.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try{
            super.onLayoutChildren(recycler, state)
        }catch (e:Exception){
            AppLog.e("ExpandStagger onlayout", e)
        }
    }


    override fun onScrollStateChanged(state: Int) {
        try {
            super.onScrollStateChanged(state)
        }catch (e:Exception){
            AppLog.e("ExpandStagger on scroll", e)
        }
    }

    /**
     * On failure, returns 0, so the `RecyclerView` treats the scroll as having moved no pixels.
     */
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        try {
           return super.scrollHorizontallyBy(dx, recycler, state)
        }catch (e:Exception){
            AppLog.e("ExpandStagger on scroll", e)
            return 0
        }
    }


    /**
     * Same as the horizontal case: an exception is logged and reported as zero vertical scroll.
     */
    override fun scrollVerticallyBy(dt: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        try {
            return super.scrollVerticallyBy(dt, recycler, state)
        }catch (e:Exception){
            AppLog.e("ExpandStagger on scroll", e)
            return 0
        }
    }
}
