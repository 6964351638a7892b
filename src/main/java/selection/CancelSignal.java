package selection;

/**
 * Tells a picker how many items a multiple selection may hold; set on an emoji item by its screen.
 * Nothing calls a member of it yet.
 */
public interface CancelSignal {
}
