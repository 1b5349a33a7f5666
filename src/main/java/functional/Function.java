/*
 * Single-method function from T to R whose apply may throw any exception.
 */
package functional;

/**
 *
 * Function definition
 * R - Return Data Type
 * T - Parameter Type
 *
 */

public interface Function<T, R> {
    R apply(T t) throws Exception;
}
