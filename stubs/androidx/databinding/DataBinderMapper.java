// Stand-in for AndroidX Data Binding runtime (androidx.databinding:databinding-runtime, not served here): only the
// members the app's DataBinderMapperImpl uses; no layout of this app is bound through data binding.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Maps a layout id to its generated binding; a mapper may list other mappers it delegates to. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
