package segment;

/** Helper of the segment editor. */
public class SegmentHelper {
}
