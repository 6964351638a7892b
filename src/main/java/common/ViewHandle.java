package common;

/**
 * Handle on a view that has been bound to its owner.
 */
public interface ViewHandle {
}
