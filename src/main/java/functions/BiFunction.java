/*
 * A two-argument function whose result type comes first among the type parameters.
 */
package functions;

/**
 * A function from T and U to R; the first type parameter is the result type.
 */
public interface BiFunction<R, T, U> {
    R apply(T first, U second);
}
