/*
 * Holds one process-wide ValuePickerState, created when this object is first accessed.
 */
package com.torvefen.valuepicker

object ValuePickerHolder {
    val instance = picker.ValuePickerState()
}
