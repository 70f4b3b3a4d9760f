package net.pelbelix.abysslib.utils;

import lombok.Value;
import org.bukkit.Location;

/**
 * The box between two corners.
 */
@Value
public class Region {

    Location min;
    Location max;
}
