package net.pelbelix.nmsutils;

import lombok.Value;
import org.bukkit.Material;

/**
 * A material and its chance, in percent.
 */
@Value
public class TaskBlock {

    Material material;
    int chance;
}
