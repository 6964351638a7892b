// Stand-in for libGDX's Android backend (com.badlogic.gdx.backends.android, gdx-backend-android),
// which the build does not serve (only gdx core is on the class path). It holds the surface
// settings an Android gdx application is started with: bits per colour channel and multisampling.
package com.badlogic.gdx.backends.android;

/** Settings for the GL surface of an Android gdx application. */
public class AndroidApplicationConfiguration {
    /** Bits for the red, green, blue and alpha channels of the surface. */
    public int r = 5, g = 6, b = 5, a = 0;
    /** Number of samples for multisample anti-aliasing; 0 turns it off. */
    public int numSamples = 0;
}
