package net.pelbelix.abysslib.utils.unsafe;

import lombok.SneakyThrows;

/**
 * A consumer that may throw a checked exception; accept rethrows it undeclared.
 */
@FunctionalInterface
public interface UnsafeConsumer<T> {

    void acceptUnsafe(T t) throws Exception;

    @SneakyThrows
    default void accept(final T t) {
        acceptUnsafe(t);
    }
}
