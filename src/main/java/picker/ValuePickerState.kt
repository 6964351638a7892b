package picker

/**
 * The state of the app's value pickers; ValuePickerHolder keeps the one process-wide instance.
 */
class ValuePickerState
