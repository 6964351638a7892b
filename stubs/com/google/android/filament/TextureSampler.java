// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

/** How a texture is sampled. */
public class TextureSampler {
    public enum MinFilter { NEAREST, LINEAR, NEAREST_MIPMAP_NEAREST, LINEAR_MIPMAP_NEAREST, NEAREST_MIPMAP_LINEAR, LINEAR_MIPMAP_LINEAR }

    public enum MagFilter { NEAREST, LINEAR }

    public enum WrapMode { CLAMP_TO_EDGE, REPEAT, MIRRORED_REPEAT }

    /**
     * These are fixed at construction here, whereas Filament's TextureSampler offers setters such
     * as setMinFilter.
     */
    public final MinFilter minFilter;
    public final MagFilter magFilter;
    public final WrapMode wrapMode;

    public TextureSampler() {
        this(MinFilter.LINEAR, MagFilter.LINEAR, WrapMode.CLAMP_TO_EDGE);
    }

    public TextureSampler(MinFilter minFilter, MagFilter magFilter, WrapMode wrapMode) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapMode = wrapMode;
    }
}
