package net.pelbelix.nmsutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lombok.val;
import net.minecraft.world.level.block.state.IBlockData;
import net.pelbelix.abysslib.utils.ConcurrentRandomCollection;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/**
 * Runs the block task on the Minecraft server's stand-in in stubs/.
 */
class CachedBlockTaskTest {

    private final CraftWorld world = new CraftWorld("world");

    private IBlockData blockAt(final int[] position) {
        val section = world.getChunkAt(position[0] >> 4, position[2] >> 4).getHandle().getSections()[position[1] >> 4];
        return section == null ? null : section.getType(position[0] & 15, position[1] & 15, position[2] & 15);
    }

    // The count of each material among the given positions; null counts the blocks left unset
    private Map<Material, Integer> count(final List<int[]> positions) {
        final Map<Material, Integer> counts = new EnumMap<>(Material.class);
        for (final int[] position : positions) {
            val block = blockAt(position);
            counts.merge(block == null ? Material.AIR : block.getMaterial(), 1, Integer::sum);
        }
        return counts;
    }

    // {x, 64, z} for every x and z from 0 to side - 1, all in chunk 0, 0
    private static List<int[]> square(final int side) {
        final List<int[]> positions = new ArrayList<>();
        for (int i = 0; i < side * side; i++) {
            positions.add(new int[] {i % side, 64, i / side});
        }
        return positions;
    }

    private static ConcurrentRandomCollection<TaskBlock> mix(final int stone, final int dirt) {
        val mix = new ConcurrentRandomCollection<TaskBlock>();
        mix.add(stone, new TaskBlock(Material.STONE, stone));
        mix.add(dirt, new TaskBlock(Material.DIRT, dirt));
        return mix;
    }

    @Test
    void setBlocksReachesTheRightChunkAndLocalPositionOfCopiedCoordinates() {
        final int[] negative = {-1, 70, -17};
        final int[] positive = {20, 3, 5};
        val task = new v1_17_R1_CachedBlockTask(world, List.of(negative, positive));
        negative[1] = 200;

        task.setBlocks(Material.GRASS_BLOCK, 2);

        val block = world.getChunkAt(-1, -2).getHandle().getSections()[4].getType(15, 6, 15);
        assertEquals(new IBlockData(Material.GRASS_BLOCK, (byte) 2), block);
        assertEquals(block, blockAt(positive));
        assertNull(world.getChunkAt(-1, -2).getHandle().getSections()[12]);
    }

    @Test
    void randomBlocksGetTheirFlooredShareInMaterialOrderAndLeaveTheRest() {
        val tenByTen = square(10);
        new v1_17_R1_CachedBlockTask(world, tenByTen).setBlocks(mix(29, 71));
        assertEquals(Map.of(Material.STONE, 29, Material.DIRT, 71), count(tenByTen));

        val three = List.of(new int[] {0, 0, 0}, new int[] {1, 0, 0}, new int[] {2, 0, 0});
        new v1_17_R1_CachedBlockTask(world, three).setBlocks(mix(50, 50));
        assertEquals(Map.of(Material.STONE, 1, Material.DIRT, 1, Material.AIR, 1), count(three));

        val four = List.of(new int[] {0, 1, 0}, new int[] {1, 1, 0}, new int[] {2, 1, 0}, new int[] {3, 1, 0});
        new v1_17_R1_CachedBlockTask(world, four).setBlocks(mix(80, 20));
        assertEquals(Map.of(Material.STONE, 3, Material.AIR, 1), count(four));
    }

    @Test
    void randomBlocksRefuseChancesUnder100() {
        val task = new v1_17_R1_CachedBlockTask(world, square(2));
        assertThrows(UnsupportedOperationException.class, () -> task.setBlocks(mix(50, 49)));
        assertEquals(Map.of(Material.AIR, 4), count(square(2)));
    }

    @Test
    void finishSendsEachMarkedChunkOnceToThePlayersInsideTheRegion() {
        val inside = new CraftPlayer(new Location(world, 16, 64, -1));
        val outside = new CraftPlayer(new Location(world, 17, 64, 0));
        world.getPlayers().addAll(List.of(inside, outside));
        val positions = List.of(new int[] {-5, 64, -5}, new int[] {5, 64, 5});
        val task = new v1_17_R1_CachedBlockTask(world, positions, new Location(world, -16, 0, -16), new Location(world, 16, 255, 16));

        task.finish();
        assertEquals(2, inside.getHandle().b.getSent().size());
        assertEquals(0, outside.getHandle().b.getSent().size());

        task.finish();
        task.setBlocks(Material.STONE, 0);
        new v1_17_R1_CachedBlockTask(world, positions).finish();
        assertEquals(4, inside.getHandle().b.getSent().size());
        assertEquals(2, outside.getHandle().b.getSent().size());
        task.finish();
        assertEquals(6, inside.getHandle().b.getSent().size());
    }
}
