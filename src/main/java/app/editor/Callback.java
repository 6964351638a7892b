/*
 * Declares a callback whose invoke method takes no arguments and returns nothing.
 */
package app.editor;

public interface Callback {
    void invoke();
}
