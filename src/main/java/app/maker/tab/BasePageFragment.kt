/*
 * Reports page visibility through AnalyticsTracker2: each resume starts and each pause ends the
 * page named pageName. Both calls are skipped when that name is empty.
 */
package app.maker.tab

import androidx.fragment.app.Fragment
import com.elrirel.ActivityResultListener
import app.lorrelin.AnalyticsTracker2

abstract class BasePageFragment(val pageName: String) : Fragment(), ActivityResultListener {
    override fun onPause() {
        super.onPause()
        if(pageName.isNotEmpty())
            AnalyticsTracker2.pageEnd(pageName)
    }

    override fun onResume() {
        super.onResume()
        if(pageName.isNotEmpty())
            AnalyticsTracker2.pageStart(pageName)
    }
}
