/*
 * The contract for a layer's content, which is exposed as an untyped drawing object.
 */
package model;

/** The content of a layer: what is drawn on it, such as the strokes of an erase layer. */
public interface LayerContent {
    Object getDrawing();
}
