// Stand-in for AndroidX Data Binding runtime (androidx.databinding:databinding-runtime, not served here): only the
// members the app's DataBinderMapperImpl uses; no layout of this app is bound through data binding.
package androidx.databinding;

/** Supplies binding adapters to generated bindings. */
public interface DataBindingComponent {
}
