// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Player {

    Location getLocation();
}
