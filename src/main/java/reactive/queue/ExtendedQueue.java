/*
 * Fuseable queue that can also be cancelled, combining both contracts.
 */
package reactive.queue;

import reactive.Cancelable;

public interface ExtendedQueue<T> extends FuseableQueue<T>, Cancelable {}
