package group;

/** Panel of the frame groups of the edited GIF. */
public class FrameGroupPanel {
}
