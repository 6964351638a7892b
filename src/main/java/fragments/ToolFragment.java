package fragments;

/** Marks a fragment as one of the app's tool screens. */
public interface ToolFragment {
}
