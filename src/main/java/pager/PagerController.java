package pager;

/** Controller of the maker's pager. */
public class PagerController {

    /** Callback of the pager. */
    public interface Callback {
    }
}
