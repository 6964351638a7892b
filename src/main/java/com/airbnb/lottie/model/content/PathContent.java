/*
 * Marker type with no members; ShapeGroup uses it to pick out the child that supplies its path.
 */
package com.airbnb.lottie.model.content;

public interface PathContent {
}
