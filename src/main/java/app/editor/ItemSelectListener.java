/*
 * Callback that receives an int position through its single accept method.
 */
package app.editor;

public interface ItemSelectListener {
    void accept(int position);
}
