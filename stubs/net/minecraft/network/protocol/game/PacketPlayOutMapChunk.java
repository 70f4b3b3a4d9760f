// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package net.minecraft.network.protocol.game;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.minecraft.world.level.chunk.Chunk;

/**
 * A whole chunk, sent to a player.
 */
@Getter
@RequiredArgsConstructor
public class PacketPlayOutMapChunk {

    private final Chunk chunk;
}
