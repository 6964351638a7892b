// Stand-in for Google Filament (a native 3D renderer), which this build does not serve. Plain:
// the real Filament.init() loads the filament-jni native library; there is none here, so there is
// nothing to load.
package com.google.android.filament;

/** Filament's entry: set up before any engine is made. */
public class Filament {
    public static void init() {
    }
}
