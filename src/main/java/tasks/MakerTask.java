package tasks;

/** A background task of the maker. */
public class MakerTask {
}
