/*
 * Implemented by path drawables and by groups, which pass the call to their children.
 */
package renderer;

/**
 * Something that caches what it computed (a keyframe, a path) and recomputes it after invalidate().
 */
public interface Invalidatable {
    void invalidate();
}
