package net.pelbelix.abysslib.storage;

/**
 * Builds the value for a key that has none stored yet.
 */
public interface ConstructableValue<K, V> {

    V constructValue(K key);
}
