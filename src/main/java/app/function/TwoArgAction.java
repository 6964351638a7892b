/*
 * Generic interface with two type parameters and no methods.
 */
package app.function;

public interface TwoArgAction<T1, T2> {
}
