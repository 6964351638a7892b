/*
 * Creates Store instances: one that keeps nothing, or a ContextStore built on the given Context.
 */
package store;

import android.content.Context;

public class StoreFactory {
    public static Store createNullStore() {
        return new NullStore();
    }

    public static Store createContextStore(Context context) {
        return new ContextStore(context);
    }
}
