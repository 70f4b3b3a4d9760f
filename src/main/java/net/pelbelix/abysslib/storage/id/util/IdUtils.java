package net.pelbelix.abysslib.storage.id.util;

import java.lang.reflect.Field;

import lombok.SneakyThrows;
import lombok.experimental.UtilityClass;
import net.pelbelix.abysslib.storage.id.Id;
import net.pelbelix.abysslib.storage.id.exception.IdClassException;

@UtilityClass
public class IdUtils {

    /**
     * Reads the field that the value's class marks with {@link Id}.
     */
    @SneakyThrows
    public <V> Object getId(final Class<V> type, final V value) {
        for (final Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Id.class)) {
                field.setAccessible(true);
                return field.get(value);
            }
        }

        throw new IdClassException(type);
    }
}
