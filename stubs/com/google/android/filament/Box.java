// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

/** An axis-aligned box: its centre and half extent. */
public class Box {
    private final float[] center = new float[3];
    private final float[] halfExtent = new float[3];

    public Box() {
    }

    public Box(float cx, float cy, float cz, float hx, float hy, float hz) {
        setCenter(cx, cy, cz);
        setHalfExtent(hx, hy, hz);
    }

    public void setCenter(float x, float y, float z) {
        center[0] = x;
        center[1] = y;
        center[2] = z;
    }

    public void setHalfExtent(float x, float y, float z) {
        halfExtent[0] = x;
        halfExtent[1] = y;
        halfExtent[2] = z;
    }

    public float[] getCenter() {
        return center;
    }

    public float[] getHalfExtent() {
        return halfExtent;
    }
}
