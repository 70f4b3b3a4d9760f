// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package org.bukkit.craftbukkit.v1_17_R1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * A world in memory: its players, and one chunk kept per X and Z.
 */
@Getter
@RequiredArgsConstructor
public class CraftWorld implements World {

    private final String name;
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<Long, CraftChunk> chunks = new ConcurrentHashMap<>();

    @Override
    public CraftChunk getChunkAt(final int x, final int z) {
        return chunks.computeIfAbsent((long) z << 32 | x & 0xFFFFFFFFL, key -> new CraftChunk(new net.minecraft.world.level.chunk.Chunk(x, z)));
    }
}
