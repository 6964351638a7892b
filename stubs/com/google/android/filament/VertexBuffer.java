// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Vertex data in one or more buffers, with their attributes. */
public class VertexBuffer {
    public enum VertexAttribute { POSITION, TANGENTS, COLOR, UV0, UV1, BONE_INDICES, BONE_WEIGHTS }

    public enum AttributeType { BYTE, BYTE2, BYTE3, BYTE4, UBYTE, UBYTE2, UBYTE3, UBYTE4, SHORT, SHORT2, SHORT3, SHORT4,
        USHORT, USHORT2, USHORT3, USHORT4, INT, UINT, FLOAT, FLOAT2, FLOAT3, FLOAT4, HALF, HALF2, HALF3, HALF4 }

    public enum QuatType { FLOAT4, SHORT4, HALF4 }

    private final int vertexCount;
    private final Buffer[] buffers;

    VertexBuffer(int vertexCount, int bufferCount) {
        this.vertexCount = vertexCount;
        this.buffers = new Buffer[Math.max(1, bufferCount)];
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public void setBufferAt(Engine engine, int bufferIndex, Buffer buffer) {
        // Keeps a reference to the buffer and uploads nothing, where Filament copies the data to
        // the engine; later writes to the buffer show through getBufferAt.
        buffers[bufferIndex] = buffer;
    }

    public Buffer getBufferAt(int bufferIndex) {
        return buffers[bufferIndex];
    }

    public static class Builder {
        private int vertexCount, bufferCount = 1;

        public Builder vertexCount(int vertexCount) {
            this.vertexCount = vertexCount;
            return this;
        }

        public Builder bufferCount(int bufferCount) {
            this.bufferCount = bufferCount;
            return this;
        }

        /**
         * Both attribute overloads and both normalized overloads ignore their arguments, so no
         * layout is recorded, unlike Filament, which stores each attribute's buffer, type, offset
         * and stride.
         */
        public Builder attribute(VertexAttribute attribute, int bufferIndex, AttributeType type, int byteOffset, int byteStride) {
            return this;
        }

        public Builder attribute(VertexAttribute attribute, int bufferIndex, AttributeType type) {
            return this;
        }

        public Builder normalized(VertexAttribute attribute) {
            return this;
        }

        public Builder normalized(VertexAttribute attribute, boolean normalize) {
            return this;
        }

        public VertexBuffer build(Engine engine) {
            return new VertexBuffer(vertexCount, bufferCount);
        }
    }

    /** Input and output of {@link #populateTangentQuaternions}. */
    public static class QuatTangentContext {
        public QuatType quatType = QuatType.FLOAT4;
        public int quatCount;
        public Buffer outBuffer;
        public int outStride;
        public Buffer normals;
        public int normalsStride;
        public Buffer tangents;
        public int tangentsStride;
    }

    /**
     * Writes, for each normal, the quaternion of a tangent frame whose third axis is the normal
     * (float quaternions x, y, z, w; w kept positive).
     */
    public static void populateTangentQuaternions(QuatTangentContext context) {
        // Ignores quatType, tangents and tangentsStride: four floats per quaternion are always
        // written, built from the normal alone, whereas Filament also writes short or half
        // quaternions and uses given tangents.
        FloatBuffer normals = asFloats(context.normals);
        FloatBuffer out = asFloats(context.outBuffer);
        int nStride = context.normalsStride > 0 ? context.normalsStride / 4 : 3;
        int oStride = context.outStride > 0 ? context.outStride / 4 : 4;
        int nBase = normals.position();
        int oBase = out.position();
        for (int i = 0; i < context.quatCount; i++) {
            float nx = normals.get(nBase + i * nStride), ny = normals.get(nBase + i * nStride + 1), nz = normals.get(nBase + i * nStride + 2);
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len == 0) { nz = 1; len = 1; }
            nx /= len; ny /= len; nz /= len;
            // a tangent perpendicular to the normal, then the bitangent
            float tx, ty, tz;
            if (Math.abs(nx) < 0.9f) { tx = 0; ty = -nz; tz = ny; } else { tx = nz; ty = 0; tz = -nx; }
            float tl = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
            tx /= tl; ty /= tl; tz /= tl;
            float bx = ny * tz - nz * ty, by = nz * tx - nx * tz, bz = nx * ty - ny * tx;
            // rotation matrix columns t, b, n -> quaternion
            float m00 = tx, m11 = by, m22 = nz, trace = m00 + m11 + m22;
            float qx, qy, qz, qw;
            if (trace > 0) {
                float s = (float) Math.sqrt(trace + 1) * 2;
                qw = 0.25f * s; qx = (bz - ny) / s; qy = (nx - tz) / s; qz = (ty - bx) / s;
            } else if (m00 > m11 && m00 > m22) {
                float s = (float) Math.sqrt(1 + m00 - m11 - m22) * 2;
                qw = (bz - ny) / s; qx = 0.25f * s; qy = (bx + ty) / s; qz = (nx + tz) / s;
            } else if (m11 > m22) {
                float s = (float) Math.sqrt(1 + m11 - m00 - m22) * 2;
                qw = (nx - tz) / s; qx = (bx + ty) / s; qy = 0.25f * s; qz = (ny + bz) / s;
            } else {
                float s = (float) Math.sqrt(1 + m22 - m00 - m11) * 2;
                qw = (ty - bx) / s; qx = (nx + tz) / s; qy = (ny + bz) / s; qz = 0.25f * s;
            }
            if (qw < 0) { qx = -qx; qy = -qy; qz = -qz; qw = -qw; }
            int o = oBase + i * oStride;
            out.put(o, qx).put(o + 1, qy).put(o + 2, qz).put(o + 3, qw);
        }
    }

    private static FloatBuffer asFloats(Buffer buffer) {
        if (buffer instanceof FloatBuffer) {
            return (FloatBuffer) buffer;
        }
        if (buffer instanceof ByteBuffer) {
            return ((ByteBuffer) buffer).duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        throw new IllegalArgumentException("float data expected");
    }
}
