package listener;

/** Listener of touches on the editor. */
public interface TouchListener {
}
