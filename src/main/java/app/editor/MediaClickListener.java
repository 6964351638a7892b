/*
 * Generic callback that receives one media value of type T through accept.
 */
package app.editor;

public interface MediaClickListener<T> {
    void accept(T media);
}
