// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

/** The transform component of entities: a 4x4 column-major matrix per entity. */
public class TransformManager {
    private final Map<Integer, float[]> transforms = new HashMap<>();

    public boolean hasComponent(int entity) {
        return transforms.containsKey(entity);
    }

    public int getInstance(int entity) {
        // Instance numbers are the entity ids here, while Filament hands out its own instance
        // indices, with 0 meaning no component.
        return transforms.containsKey(entity) ? entity : 0;
    }

    public int create(int entity) {
        transforms.put(entity, new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});
        return entity;
    }

    public void destroy(int entity) {
        transforms.remove(entity);
    }

    public void setTransform(int instance, float[] localTransform) {
        float[] m = transforms.get(instance);
        if (m != null) System.arraycopy(localTransform, 0, m, 0, 16);
    }

    public float[] getTransform(int instance, float[] out) {
        float[] m = transforms.get(instance);
        if (out == null) out = new float[16];
        if (m != null) System.arraycopy(m, 0, out, 0, 16);
        return out;
    }
}
