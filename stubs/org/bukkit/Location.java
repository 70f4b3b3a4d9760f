// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package org.bukkit;

import lombok.Value;

@Value
public class Location {

    World world;
    double x;
    double y;
    double z;
}
