// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package org.bukkit.craftbukkit.v1_17_R1.entity;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import net.minecraft.server.level.EntityPlayer;
import org.bukkit.Location;
import org.bukkit.entity.Player;

@Getter
@RequiredArgsConstructor
public class CraftPlayer implements Player {

    private final Location location;
    private final EntityPlayer handle = new EntityPlayer();
}
