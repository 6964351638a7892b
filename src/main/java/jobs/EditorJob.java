package jobs;

/** A job queued by the editor. */
public class EditorJob {
}
