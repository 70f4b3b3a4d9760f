package net.pelbelix.nmsutils;

import lombok.Value;
import net.minecraft.world.level.block.state.IBlockData;
import org.bukkit.Material;

/**
 * A material, its block data and how many blocks of it are left to set.
 */
@Value
public class v1_17_R1_BlockWrapper {

    Material material;
    IBlockData data;
    int amount;
}
