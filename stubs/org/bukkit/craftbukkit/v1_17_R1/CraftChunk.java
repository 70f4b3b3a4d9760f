// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package org.bukkit.craftbukkit.v1_17_R1;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.minecraft.world.level.chunk.Chunk;

@Getter
@RequiredArgsConstructor
public class CraftChunk implements org.bukkit.Chunk {

    private final Chunk handle;
}
