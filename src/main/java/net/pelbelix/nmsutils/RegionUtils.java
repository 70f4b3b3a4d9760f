package net.pelbelix.nmsutils;

import lombok.experimental.UtilityClass;
import net.pelbelix.abysslib.utils.Region;
import org.bukkit.Location;

@UtilityClass
public class RegionUtils {

    /**
     * Whether the location's X and Z lie between the region's corners, inclusive. No region
     * bounds nothing.
     */
    public boolean isInsideXZ(final Location location, final Region region) {
        return region == null
                || location.getX() >= region.getMin().getX() && location.getX() <= region.getMax().getX()
                && location.getZ() >= region.getMin().getZ() && location.getZ() <= region.getMax().getZ();
    }
}
