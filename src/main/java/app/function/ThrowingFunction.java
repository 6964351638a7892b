package app.function;

import io.reactivex.annotations.NonNull;

/**
 * Like a function, except apply may throw any checked exception.
 */
public interface ThrowingFunction<T, R> {
    /**
     * Applies this function to the given argument.
     *
     * @param t the function argument
     * @return the function result
     */
    public abstract R apply(@NonNull T t) throws Exception;
}
