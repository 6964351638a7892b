package adapters;

/** Adapter of the maker's filter list. */
public class FilterAdapter {
}
