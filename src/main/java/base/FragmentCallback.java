package base;

/**
 * Marks a fragment that the hosting activity calls back (for results and the back key).
 */
public interface FragmentCallback {
}
