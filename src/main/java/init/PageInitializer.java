/*
 * Has no fields, and its constructor does no work.
 */
package init;

/**
 * Made when a tool page sets itself up (the compress page makes one before it builds its views);
 * the page needs nothing else from it.
 */
public class PageInitializer {
    public PageInitializer() {
    }
}
