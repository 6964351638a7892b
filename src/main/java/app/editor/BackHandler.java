/*
 * Callback interface with one no-argument test method that returns a boolean.
 */
package app.editor;

public interface BackHandler {
    boolean test();
}
