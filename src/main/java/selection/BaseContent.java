package selection;

/**
 * Tells a picker how many pictures it may take; set on an emoji item by its screen. Nothing calls
 * a member of it yet.
 */
public interface BaseContent {
}
