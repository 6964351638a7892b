package progress;

/** Controller of the maker's progress display. */
public class ProgressController {
}
