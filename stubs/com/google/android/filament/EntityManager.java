// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out entity ids. */
public class EntityManager {
    private static final EntityManager INSTANCE = new EntityManager();
    private final AtomicInteger next = new AtomicInteger(1);

    public static EntityManager get() {
        return INSTANCE;
    }

    public int create() {
        return next.getAndIncrement();
    }

    /**
     * Does nothing here, where Filament frees the entity.
     */
    public void destroy(int entity) {
    }
}
