package preview;

/** Player of the editor's preview. */
public class PreviewPlayer {
}
