// Stands in for the Minecraft server, which no registry serves: only what this library and its callers use.
package org.bukkit.material;

import lombok.AllArgsConstructor;
import lombok.Value;
import org.bukkit.Material;

@Value
@AllArgsConstructor
public class MaterialData {

    Material itemType;
    byte data;

    public MaterialData(final Material itemType) {
        this(itemType, (byte) 0);
    }
}
