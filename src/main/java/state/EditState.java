package state;

/** State of the current edit. */
public class EditState {
}
