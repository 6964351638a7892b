/*
 * Callback that receives the FrameCollection document when it changes.
 */
package model.editor;

public interface ClickListener {
    void onDocumentChanged(FrameCollection document);
}
