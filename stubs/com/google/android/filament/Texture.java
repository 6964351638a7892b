// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

/** A texture: its size, format and levels. */
public class Texture {
    public enum Sampler { SAMPLER_2D, SAMPLER_2D_ARRAY, SAMPLER_CUBEMAP, SAMPLER_EXTERNAL, SAMPLER_3D }

    public enum InternalFormat { R8, RG8, RGB8, RGBA8, SRGB8, SRGB8_A8, RGBA16F, RGBA32F, DEPTH24, DEPTH32F }

    public static final class Usage {
        public static final int COLOR_ATTACHMENT = 1;
        public static final int DEPTH_ATTACHMENT = 2;
        public static final int STENCIL_ATTACHMENT = 4;
        public static final int UPLOADABLE = 8;
        public static final int SAMPLEABLE = 16;
        public static final int DEFAULT = UPLOADABLE | SAMPLEABLE;
    }

    private final int width, height, levels;
    private final Sampler sampler;
    private final InternalFormat format;
    private final int usage;

    Texture(Builder b) {
        width = b.width;
        height = b.height;
        levels = b.levels;
        sampler = b.sampler;
        format = b.format;
        usage = b.usage;
    }

    public int getWidth(int level) {
        return Math.max(1, width >> level);
    }

    public int getHeight(int level) {
        return Math.max(1, height >> level);
    }

    public int getLevels() {
        return levels;
    }

    public Sampler getTarget() {
        return sampler;
    }

    public InternalFormat getFormat() {
        return format;
    }

    public static class Builder {
        int width = 1, height = 1, levels = 1, usage = Usage.DEFAULT;
        Sampler sampler = Sampler.SAMPLER_2D;
        InternalFormat format = InternalFormat.RGBA8;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder levels(int levels) {
            this.levels = levels;
            return this;
        }

        public Builder sampler(Sampler sampler) {
            this.sampler = sampler;
            return this;
        }

        public Builder format(InternalFormat format) {
            this.format = format;
            return this;
        }

        public Builder usage(int usage) {
            this.usage = usage;
            return this;
        }

        /**
         * The engine is ignored and nothing is allocated, unlike Filament, whose build creates the
         * texture on the engine's native side.
         */
        public Texture build(Engine engine) {
            return new Texture(this);
        }
    }
}
