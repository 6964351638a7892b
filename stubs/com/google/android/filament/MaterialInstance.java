// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

/** A material's parameter values, kept by name. */
public class MaterialInstance {
    public enum FloatElement { FLOAT, FLOAT2, FLOAT3, FLOAT4, MAT3, MAT4 }

    public enum BooleanElement { BOOL, BOOL2, BOOL3, BOOL4 }

    private final Material material;
    private final Map<String, Object> parameters = new HashMap<>();

    MaterialInstance(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    /** The value last set for the parameter, or null. */
    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, float x) {
        parameters.put(name, x);
    }

    public void setParameter(String name, int x) {
        parameters.put(name, x);
    }

    public void setParameter(String name, boolean x) {
        parameters.put(name, x);
    }

    public void setParameter(String name, float x, float y) {
        parameters.put(name, new float[]{x, y});
    }

    public void setParameter(String name, float x, float y, float z) {
        parameters.put(name, new float[]{x, y, z});
    }

    public void setParameter(String name, float x, float y, float z, float w) {
        parameters.put(name, new float[]{x, y, z, w});
    }

    /**
     * The colour type is dropped and r, g, b are kept as given, where Filament converts an sRGB
     * colour to linear first.
     */
    public void setParameter(String name, Colors.RgbType type, float r, float g, float b) {
        parameters.put(name, new float[]{r, g, b});
    }

    public void setParameter(String name, Colors.RgbaType type, float r, float g, float b, float a) {
        parameters.put(name, new float[]{r, g, b, a});
    }

    /**
     * Type and count are dropped: everything from offset to the end is kept, so 9 floats at offset
     * 3 give 6 whatever count says.
     */
    public void setParameter(String name, FloatElement type, float[] v, int offset, int count) {
        float[] copy = new float[v.length - offset];
        System.arraycopy(v, offset, copy, 0, copy.length);
        parameters.put(name, copy);
    }

    /**
     * The sampler is dropped; only the texture is kept.
     */
    public void setParameter(String name, Texture texture, TextureSampler sampler) {
        parameters.put(name, texture);
    }

    /** Keeps the depth offset (scale, constant) the material is to be drawn with. */
    public void setPolygonOffset(float scale, float constant) {
        parameters.put("polygonOffset", new float[]{scale, constant});
    }
}
