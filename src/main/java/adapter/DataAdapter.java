package adapter;

/**
 * Supplies the items of type T that a list shows.
 */
public interface DataAdapter<T> {
}
