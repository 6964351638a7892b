/*
 * Generic type with no fields or methods; each ValueWrapper creates one.
 */
package app.keyframe;

public class ValueHolder<T> {
}
