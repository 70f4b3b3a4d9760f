// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package net.minecraft.world.level.chunk;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A chunk's 16 sections, y 0 to 255; a section is null until a block is set in it.
 */
@Getter
@RequiredArgsConstructor
public class Chunk {

    private final int x;
    private final int z;
    private final ChunkSection[] sections = new ChunkSection[16];
}
