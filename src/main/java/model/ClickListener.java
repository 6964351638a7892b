/*
 * A callback for clicks on a frame collection; it receives the clicked collection.
 */
package model;

/**
 * Told when a frame collection on the editor is clicked.
 */
public interface ClickListener {
    void onClick(FrameCollection collection);
}
