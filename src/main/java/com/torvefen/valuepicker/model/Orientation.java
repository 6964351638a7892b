/*
 * Two constants with no fields or methods of their own.
 */
package com.torvefen.valuepicker.model;

/** The axis along which a value picker's list scrolls. */
public enum Orientation {
    VERTICAL,
    HORIZONTAL
}
