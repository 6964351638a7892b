/*
 * A one-argument function whose result type comes first, applied through Func1.
 */
package functions;

/**
 * A function from T to R; the first type parameter is the result type.
 */
public interface Function<R, T> {
    R Func1(T input);
}
