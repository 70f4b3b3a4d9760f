package net.pelbelix.abysslib.patterns.registry;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

/**
 * Values kept under their keys.
 */
public interface Registry<K, V> {

    Optional<V> get(K key);

    void register(K key, V value);

    Collection<V> values();

    Set<K> keySet();
}
