package net.pelbelix.abysslib.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;

/**
 * Elements with weights, filled safely from several threads.
 */
public class ConcurrentRandomCollection<E> {

    @Getter
    private final List<E> list = new CopyOnWriteArrayList<>();
    @Getter
    private volatile double total;

    public synchronized void add(final double weight, final E element) {
        list.add(element);
        total += weight;
    }
}
