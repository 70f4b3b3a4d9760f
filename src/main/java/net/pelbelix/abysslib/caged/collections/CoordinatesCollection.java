package net.pelbelix.abysslib.caged.collections;

import java.util.Iterator;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Block coordinates, each an int[]{x, y, z}, in one world.
 */
@Getter
@RequiredArgsConstructor
public class CoordinatesCollection<T extends List<int[]>> implements Iterable<int[]> {

    private final String world;
    private final T coordinates;

    public void add(final int[] coordinate) {
        coordinates.add(coordinate);
    }

    @Override
    public Iterator<int[]> iterator() {
        return coordinates.iterator();
    }
}
