package net.pelbelix.nmsutils;

import net.pelbelix.abysslib.utils.ConcurrentRandomCollection;
import org.bukkit.Material;

/**
 * Sets blocks at cached coordinates and sends the changed chunks to players.
 */
public interface ICachedBlockTask {

    void finish();

    void setBlocks(Material material, int data);

    void setBlocks(ConcurrentRandomCollection<TaskBlock> blocks);
}
