// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public interface World {

    String getName();

    List<Player> getPlayers();

    Chunk getChunkAt(int x, int z);
}
