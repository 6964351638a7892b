/*
 * Persisted gradient geometry, with exactly two constants to handle.
 */
package com.airbnb.lottie.persist;

/**
 * How a gradient fill or stroke spreads: along a line or out from a centre.
 */
public enum GradientType {
    LINEAR, RADIAL
}
