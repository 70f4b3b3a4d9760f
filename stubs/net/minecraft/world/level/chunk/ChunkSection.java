// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package net.minecraft.world.level.chunk;

import lombok.RequiredArgsConstructor;
import net.minecraft.world.level.block.state.IBlockData;

/**
 * 16 by 16 by 16 blocks above the Y it starts at.
 */
@RequiredArgsConstructor
public class ChunkSection {

    private final int yPosition;
    private final IBlockData[] blocks = new IBlockData[4096];

    public void setType(final int x, final int y, final int z, final IBlockData data) {
        blocks[y << 8 | z << 4 | x] = data;
    }

    public IBlockData getType(final int x, final int y, final int z) {
        return blocks[y << 8 | z << 4 | x];
    }
}
