// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import net.minecraft.network.protocol.game.PacketPlayOutMapChunk;

/**
 * Keeps every packet it is sent.
 */
@Getter
public class PlayerConnection {

    private final List<PacketPlayOutMapChunk> sent = new CopyOnWriteArrayList<>();

    public void sendPacket(final PacketPlayOutMapChunk packet) {
        sent.add(packet);
    }
}
