/*
 * Names two bitmap load types, SHOW and MAKER, with no behavior attached.
 */
package com.airbnb.lottie.sellelix;

public enum eBitmapLoadType {
    BITMAP_LOAD_TYPE_SHOW,
    BITMAP_LOAD_TYPE_MAKER;
}
