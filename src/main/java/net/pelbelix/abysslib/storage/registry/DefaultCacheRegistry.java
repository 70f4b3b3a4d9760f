package net.pelbelix.abysslib.storage.registry;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.pelbelix.abysslib.patterns.registry.Registry;

/**
 * A Registry in memory, safe to use from several threads.
 */
public class DefaultCacheRegistry<K, V> implements Registry<K, V> {

    private final Map<K, V> entries = new ConcurrentHashMap<>();

    @Override
    public Optional<V> get(final K key) {
        return Optional.ofNullable(entries.get(key));
    }

    @Override
    public void register(final K key, final V value) {
        entries.put(key, value);
    }

    @Override
    public Collection<V> values() {
        return entries.values();
    }

    @Override
    public Set<K> keySet() {
        return entries.keySet();
    }
}
