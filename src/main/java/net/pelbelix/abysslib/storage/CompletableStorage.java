package net.pelbelix.abysslib.storage;

import java.util.Collection;
import java.util.concurrent.CompletionStage;

import net.pelbelix.abysslib.patterns.registry.Registry;

/**
 * A storage whose reads complete later.
 */
public interface CompletableStorage<K, V> {

    Registry<K, V> cache();

    CompletionStage<V> get(K key);

    void save(V value);

    void saveAll(Collection<V> values);

    void remove(K key);

    void write();

    CompletionStage<Boolean> contains(K key);

    CompletionStage<Collection<V>> allValues();

    CompletionStage<Collection<K>> allKeys();
}
