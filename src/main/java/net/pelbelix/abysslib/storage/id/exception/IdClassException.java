package net.pelbelix.abysslib.storage.id.exception;

/**
 * Thrown for a class that cannot serve as an ID or has none.
 */
public class IdClassException extends RuntimeException {

    public IdClassException(final Class<?> type) {
        super(type.getName() + " cannot give an ID");
    }
}
