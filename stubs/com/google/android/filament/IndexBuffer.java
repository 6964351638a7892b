// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

import java.nio.Buffer;

/** Triangle indices. */
public class IndexBuffer {
    private final int indexCount;
    private Buffer buffer;

    IndexBuffer(int indexCount) {
        this.indexCount = indexCount;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public void setBuffer(Engine engine, Buffer buffer) {
        this.buffer = buffer;
    }

    public static class Builder {
        public enum IndexType { USHORT, UINT }

        private int indexCount;

        public Builder indexCount(int indexCount) {
            this.indexCount = indexCount;
            return this;
        }

        /**
         * The type is dropped, so USHORT and UINT data are handled alike.
         */
        public Builder bufferType(IndexType type) {
            return this;
        }

        public IndexBuffer build(Engine engine) {
            return new IndexBuffer(indexCount);
        }
    }
}
