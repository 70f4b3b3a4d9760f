// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;

public class EntityPlayer {

    public final PlayerConnection b = new PlayerConnection();
}
