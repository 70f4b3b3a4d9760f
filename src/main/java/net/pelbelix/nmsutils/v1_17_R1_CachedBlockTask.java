/*
 * Writes blocks straight into a world's chunk sections for a fixed set of coordinates, then
 * resends the touched chunks to players. Construction groups the coordinates by chunk into blocks,
 * shuffles each group and records each chunk in chunks. Either setBlocks fills every coordinate
 * with one material or splits each chunk's coordinates among weighted TaskBlocks by percentage,
 * adding the chunks it writes to chunks. finish then sends one map-chunk packet per recorded chunk
 * to each player inside region on X and Z, and empties chunks, so setBlocks must come before
 * finish.
 */
package net.pelbelix.nmsutils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import lombok.val;
import net.pelbelix.abysslib.caged.collections.CoordinatesCollection;
import net.pelbelix.abysslib.utils.ConcurrentRandomCollection;
import net.pelbelix.abysslib.utils.Region;
import net.minecraft.network.protocol.game.PacketPlayOutMapChunk;
import net.minecraft.server.network.PlayerConnection;
import net.minecraft.world.level.block.state.IBlockData;
import net.minecraft.world.level.chunk.Chunk;
import net.minecraft.world.level.chunk.ChunkSection;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_17_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_17_R1.util.CraftMagicNumbers;
import org.bukkit.material.MaterialData;
import org.eclipse.collections.api.factory.Maps;
import org.eclipse.collections.impl.map.mutable.ConcurrentHashMap;

public final class v1_17_R1_CachedBlockTask implements ICachedBlockTask {

    /**
     * The key holds chunk z in the high 32 bits and chunk x in the low 32; each value holds the
     * world name and the x, y, z arrays of that chunk.
     */
    private final Map<Long, CoordinatesCollection<List<int[]>>> blocks = ConcurrentHashMap.newMap(64);
    /**
     * Chunks whose packets finish sends; filled by cacheChunks and setBlocks, emptied by finish.
     */
    private final Set<Chunk> chunks = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private final World world;
    /**
     * Assigned only by the four-argument constructor and stays null otherwise; finish passes it to
     * RegionUtils.isInsideXZ.
     */
    private Region region;

    @SuppressWarnings("SameParameterValue")
    public v1_17_R1_CachedBlockTask(final World world, final List<int[]> locations) {
        this.world = world;

        this.cacheChunks(locations);
    }

    public v1_17_R1_CachedBlockTask(final World world, final List<int[]> locations, final Location min, final Location max) {
        this.world = world;
        this.region = new Region(min, max);

        this.cacheChunks(locations);
    }

    @Override
    public void finish() {
        // Players are gathered into a set of connections, so each connection receives each packet
        // once.
        final Set<PlayerConnection> connections = world.getPlayers().stream()
                .filter(p -> RegionUtils.isInsideXZ(p.getLocation(), region))
                .map(CraftPlayer.class::cast)
                .map(CraftPlayer::getHandle)
                .map(p -> p.b)
                .collect(Collectors.toSet());

        // One packet per chunk, built once and sent to every connection.
        final Set<PacketPlayOutMapChunk> packets = this.chunks.stream()
                .map(PacketPlayOutMapChunk::new)
                .collect(Collectors.toSet());

        for (val connection : connections) {
            for (val packet : packets) {
                connection.sendPacket(packet);
            }
        }

        // After clearing, a later finish sends only chunks touched after this call.
        this.chunks.clear();
    }

    @Override
    public void setBlocks(final Material material, final int data) {
        // The int data is narrowed to a byte, so only its low 8 bits count.
        val blockData = CraftMagicNumbers.getBlock(new MaterialData(material, (byte) data));
        for (val entry : this.blocks.entrySet()) {
            // Every coordinate in a group lies in the same chunk, so the first one locates it; the
            // shift floors, so x = -1 gives chunk -1.
            final int[] pos = entry.getValue().iterator().next();
            val nmsChunk = ((CraftChunk) world.getChunkAt(pos[0] >> 4, pos[2] >> 4)).getHandle();

            for (final int[] block : entry.getValue()) {
                final int y = block[1];
                // y >> 4 picks the 16-high section, so y must lie inside the section array; for y
                // = 37 this is section 2, created with base 32 if absent.
                ChunkSection cs = nmsChunk.getSections()[y >> 4];
                if (cs == null) {
                    cs = new ChunkSection(y >> 4 << 4);
                    nmsChunk.getSections()[y >> 4] = cs;
                }

                // & 15 gives the position inside the section, so -1 becomes 15.
                cs.setType(block[0] & 15, y & 15, block[2] & 15, blockData);
            }

            chunks.add(nmsChunk);
        }
    }

    @Override
    @SneakyThrows
    public void setBlocks(final ConcurrentRandomCollection<TaskBlock> blocks) {
        // Each chance is used as a percentage, so the chances must total exactly 100.
        if (blocks.getTotal() != 100) {
            throw new UnsupportedOperationException("Total of random block chances do not add up to 100!");
        }

        final List<TaskBlock> blockList = blocks.getList();
        // Block data is resolved once per material, not once per block.
        final Map<Material, IBlockData> blockDataMap = new EnumMap<>(Material.class);
        for (final TaskBlock block : blockList) {
            blockDataMap.put(block.getMaterial(), CraftMagicNumbers.getBlock(new MaterialData(block.getMaterial())));
        }

        for (val entry : this.blocks.entrySet()) {
            final int[] pos = entry.getValue().getCoordinates().get(0);

            val nmsChunk = ((CraftChunk) world.getChunkAt(pos[0] >> 4, pos[2] >> 4)).getHandle();

            final Map<Material, Integer> localAmounts = new EnumMap<>(Material.class);
            for (final TaskBlock block : blockList) {
                // Integer division rounds down: 50 coordinates with chances 33, 33 and 34 give 16,
                // 16 and 17, so 49 blocks are placed and the last shuffled coordinate is left
                // unchanged.
                localAmounts.put(block.getMaterial(), entry.getValue().getCoordinates().size() * block.getChance() / 100);
            }

            // Null when every count is zero, as for a one-coordinate chunk with chances 50 and 50;
            // that chunk is then neither written nor added to chunks.
            v1_17_R1_BlockWrapper wrapper = firstRemaining(blockDataMap, localAmounts.entrySet());

            if (wrapper == null) {
                continue;
            }

            int amount = wrapper.getAmount();

            for (final int[] block : entry.getValue()) {
                final int y = block[1];
                ChunkSection cs = nmsChunk.getSections()[y >> 4];
                if (cs == null) {
                    cs = new ChunkSection(y >> 4 << 4);
                    nmsChunk.getSections()[y >> 4] = cs;
                }

                cs.setType(block[0] & 15, y & 15, block[2] & 15, wrapper.getData());

                // Pre-decrement means exactly amount blocks are placed: with amount 3 the first
                // two continue and the third switches material.
                if (--amount > 0) {
                    continue;
                }

                // Dropping the used-up material lets firstRemaining move on to the next one in the
                // EnumMap's enum order.
                localAmounts.remove(wrapper.getMaterial());

                wrapper = firstRemaining(blockDataMap, localAmounts.entrySet());
                if (wrapper == null) {
                    break;
                }

                amount = wrapper.getAmount();
            }

            chunks.add(nmsChunk);
        }
    }

    private void cacheChunks(final List<int[]> locations) {
        final Map<Long, List<int[]>> blocks = Maps.mutable.ofInitialCapacity(64);
        for (final int[] location : locations) {
            // The mask stops a negative chunk x from sign-extending over the z bits; x = 20, z =
            // -5 gives chunk z -1 in the high half and chunk x 1 in the low half.
            final long chunkKey = (long) (location[2] >> 4) << 32 | (location[0] >> 4) & 0xFFFFFFFFL;
            blocks.computeIfAbsent(chunkKey, key -> new ArrayList<>(locations.size())).add(location);
        }

        for (val entry : blocks.entrySet()) {
            final int[] pos = entry.getValue().get(0);

            val nmsChunk = ((CraftChunk) this.world.getChunkAt(pos[0] >> 4, pos[2] >> 4)).getHandle();

            for (final int[] loc : entry.getValue()) {
                // Each location is copied into a new array before it is stored.
                this.blocks.computeIfAbsent(entry.getKey(), key -> new CoordinatesCollection<>(this.world.getName(), new ArrayList<>(entry.getValue().size())))
                        .add(new int[] { loc[0], loc[1], loc[2]});
            }

            // The chunk is recorded before any block is set, so finish resends it even if
            // setBlocks never writes there.
            chunks.add(nmsChunk);
        }

        for (val entry : this.blocks.entrySet()) {
            // Shuffling makes the weighted setBlocks place each material at random positions
            // rather than in input order.
            Collections.shuffle(entry.getValue().getCoordinates());
        }
    }

    // Wraps the first remaining material of the amounts, or null when none is left. A material
    // whose count rounds to zero is passed over, so it places no block.
    private v1_17_R1_BlockWrapper firstRemaining(final Map<Material, IBlockData> dataMap, final Set<Map.Entry<Material, Integer>> amounts) {
        for (val entry : amounts) {
            if (entry.getValue() > 0) {
                return new v1_17_R1_BlockWrapper(entry.getKey(), dataMap.get(entry.getKey()), entry.getValue());
            }
        }

        return null;
    }
}
