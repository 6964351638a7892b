// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

import java.nio.Buffer;

/** A compiled material (its package is the payload); instances carry parameter values. */
public class Material {
    private final MaterialInstance defaultInstance = new MaterialInstance(this);

    public MaterialInstance createInstance() {
        return new MaterialInstance(this);
    }

    public MaterialInstance getDefaultInstance() {
        return defaultInstance;
    }

    public static class Builder {
        private Buffer payload;

        public Builder payload(Buffer buffer, int size) {
            if (buffer == null || size <= 0) {
                throw new IllegalArgumentException("empty material package");
            }
            this.payload = buffer;
            return this;
        }

        public Material build(Engine engine) {
            if (payload == null) {
                throw new IllegalStateException("material package not set");
            }
            // The payload is never parsed, so any non-empty buffer builds a material, where
            // Filament fails on an invalid package.
            return new Material();
        }
    }
}
