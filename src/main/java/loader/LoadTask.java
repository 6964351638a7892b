package loader;

/** A running load of the maker's media. */
public class LoadTask {
}
