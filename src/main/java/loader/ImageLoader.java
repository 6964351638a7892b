package loader;

/** Loader of the images shown in the maker. */
public class ImageLoader {
}
