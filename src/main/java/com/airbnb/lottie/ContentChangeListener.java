/*
 * One-method listener with no arguments, usable as a lambda.
 */
package com.airbnb.lottie;

/**
 * Told when the text host's content changed, so a text animation can rebuild what it derived.
 */
public interface ContentChangeListener {
    void onContentChanged();
}
