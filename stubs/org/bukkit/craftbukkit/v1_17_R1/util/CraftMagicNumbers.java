// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package org.bukkit.craftbukkit.v1_17_R1.util;

import net.minecraft.world.level.block.state.IBlockData;
import org.bukkit.material.MaterialData;

public final class CraftMagicNumbers {

    private CraftMagicNumbers() {
    }

    public static IBlockData getBlock(final MaterialData material) {
        return new IBlockData(material.getItemType(), material.getData());
    }
}
