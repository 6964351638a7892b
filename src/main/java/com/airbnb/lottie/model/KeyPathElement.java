/*
 * Lets a key path search step into an element: collectKeyPaths adds each matching path to the
 * accumulator, and addValueCallback attaches a callback, which may be null, to one property.
 */
package com.airbnb.lottie.model;

import androidx.annotation.Nullable;

import java.util.List;

import app.keyframe.ValueWrapper;

/**
 * Something a key path can reach: it adds the key paths under it that match, and takes a value
 * callback for one of its properties.
 */
public interface KeyPathElement {
    void collectKeyPaths(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath);

    <T> void addValueCallback(T property, @Nullable ValueWrapper<T> callback);
}
