package settings;

/** The user's preferences of the maker. */
public class UserPreferences {

    /** Listener of preference changes. */
    public interface Listener {
    }
}
