// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package net.minecraft.world.level.block.state;

import lombok.Value;
import org.bukkit.Material;

@Value
public class IBlockData {

    Material material;
    byte data;
}
