package com.torvefen.commons.utils

import androidx.lifecycle.c_2
import androidx.lifecycle.k_2
import binding.BindingUtils

/**
 * Lifecycle observer that clears the binding state through BindingUtils.
 */
class FragmentViewBindingDelegateObserver : c_2 {

    override fun f(owner: k_2) {
        BindingUtils.clear(null, null)
    }
}
