/*
 * Holds a mutable, nullable value next to a final ValueHolder created for each wrapper.
 */
package app.keyframe;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ValueWrapper<T> {
    @Nullable
    public T value;
    public final ValueHolder<T> holder = new ValueHolder<>();

    public ValueWrapper(@NonNull T value) {
        this.value = value;
    }

}
