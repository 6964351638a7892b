package support;

/** Support objects of the editor. */
public class EditorSupport {
}
