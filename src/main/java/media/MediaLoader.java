package media;

/**
 * Loads the picked media of an editor session; the GIF maker screen keeps one as a field.
 */
public class MediaLoader {
}
