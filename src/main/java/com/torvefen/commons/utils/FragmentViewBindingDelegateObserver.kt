/*
 * Lifecycle observer that calls BindingUtils.clear with two null arguments each time the owner
 * stops.
 */
package com.torvefen.commons.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import binding.BindingUtils

class FragmentViewBindingDelegateObserver : DefaultLifecycleObserver {

    override fun onStop(owner: LifecycleOwner) {
        BindingUtils.clear(null, null)
    }
}
