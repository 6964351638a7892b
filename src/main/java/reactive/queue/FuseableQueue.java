/*
 * SimpleQueue plus requestFusion, taking a mode and returning an int.
 */
package reactive.queue;

public interface FuseableQueue<T> extends SimpleQueue<T> {
    int requestFusion(int mode);

}
