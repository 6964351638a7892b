// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

/** The renderable component of entities: geometry, material and bounds per entity. */
public class RenderableManager {
    public enum PrimitiveType { POINTS, LINES, TRIANGLES }

    /** One entity's renderable. */
    static class Renderable {
        final MaterialInstance[] materials;
        Box box = new Box();
        /**
         * One blend order for the whole renderable: the primitive index passed to the setters is
         * dropped, unlike Filament, which keeps one per primitive.
         */
        int blendOrder;

        Renderable(int count) {
            materials = new MaterialInstance[Math.max(1, count)];
        }
    }

    private final Map<Integer, Renderable> renderables = new HashMap<>();
    private final Map<Integer, Integer> instances = new HashMap<>();

    public boolean hasComponent(int entity) {
        return renderables.containsKey(entity);
    }

    /** The component of the entity; 0 when it has none. */
    public int getInstance(int entity) {
        return renderables.containsKey(entity) ? entity : 0;
    }

    public void destroy(int entity) {
        renderables.remove(entity);
    }

    public void setMaterialInstanceAt(int instance, int primitiveIndex, MaterialInstance materialInstance) {
        Renderable r = renderables.get(instance);
        if (r != null) r.materials[primitiveIndex] = materialInstance;
    }

    public MaterialInstance getMaterialInstanceAt(int instance, int primitiveIndex) {
        Renderable r = renderables.get(instance);
        return r == null ? null : r.materials[primitiveIndex];
    }

    /**
     * Geometry is dropped here and in Builder.geometry, where Filament binds the buffers to the
     * primitive.
     */
    public void setGeometryAt(int instance, int primitiveIndex, PrimitiveType type, VertexBuffer vertices, IndexBuffer indices) {
    }

    public void setBlendOrderAt(int instance, int primitiveIndex, int blendOrder) {
        Renderable r = renderables.get(instance);
        if (r != null) r.blendOrder = blendOrder;
    }

    public void setAxisAlignedBoundingBox(int instance, Box box) {
        Renderable r = renderables.get(instance);
        if (r != null) r.box = box;
    }

    /**
     * Priority and both shadow flags are dropped here, as are the Builder's priority, culling and
     * shadow calls.
     */
    public void setPriority(int instance, int priority) {
    }

    public void setCastShadows(int instance, boolean enabled) {
    }

    public void setReceiveShadows(int instance, boolean enabled) {
    }

    public static class Builder {
        private final Renderable renderable;

        public Builder(int count) {
            renderable = new Renderable(count);
        }

        public Builder boundingBox(Box box) {
            renderable.box = box;
            return this;
        }

        public Builder geometry(int index, PrimitiveType type, VertexBuffer vertices, IndexBuffer indices) {
            return this;
        }

        public Builder material(int index, MaterialInstance material) {
            renderable.materials[index] = material;
            return this;
        }

        public Builder blendOrder(int index, int blendOrder) {
            renderable.blendOrder = blendOrder;
            return this;
        }

        public Builder priority(int priority) {
            return this;
        }

        public Builder culling(boolean enabled) {
            return this;
        }

        public Builder castShadows(boolean enabled) {
            return this;
        }

        public Builder receiveShadows(boolean enabled) {
            return this;
        }

        public void build(Engine engine, int entity) {
            engine.getRenderableManager().renderables.put(entity, renderable);
        }
    }
}
