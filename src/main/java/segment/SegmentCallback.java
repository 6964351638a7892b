package segment;

/** Callback of the segment editor. */
public interface SegmentCallback {
}
