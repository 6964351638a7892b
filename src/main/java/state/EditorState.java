package state;

/** Saved state of the editor. */
public class EditorState {
}
