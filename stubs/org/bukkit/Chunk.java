// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package org.bukkit;

public interface Chunk {
}
