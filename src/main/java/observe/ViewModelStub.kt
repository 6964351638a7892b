/*
 * Generic stub with no state; its bindStub always throws NullPointerException.
 */
package observe

import androidx.viewbinding.ViewBinding

class ViewModelStub<T : ViewBinding> {
    companion object {
        fun bindStub(vm: ViewModelStub<*>, viewBinding: ViewBinding) {
            throw NullPointerException()
        }
    }
}
