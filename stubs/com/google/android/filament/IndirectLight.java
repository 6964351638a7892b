// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

public class IndirectLight {
    private float intensity = 30000f;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getIntensity() {
        return intensity;
    }
}
