package net.pelbelix.example;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.val;
import net.pelbelix.abysslib.storage.credentials.Credentials;
import net.pelbelix.abysslib.storage.id.Id;
import net.pelbelix.abysslib.storage.sql.SQLStorage;
import net.pelbelix.abysslib.utils.ConcurrentRandomCollection;
import net.pelbelix.nmsutils.TaskBlock;
import net.pelbelix.nmsutils.v1_17_R1_CachedBlockTask;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_17_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_17_R1.entity.CraftPlayer;

/**
 * A caller's use of the library: a storage on the MariaDB that scripts/mariadb.sh prepares, and a
 * block task on the Minecraft server's stand-in in stubs/.
 */
public final class Example {

    @AllArgsConstructor
    static class Home {
        @Id
        String owner;
        int visits;
    }

    static class Homes extends SQLStorage<String, Home> {
        Homes() {
            super(Home.class, "example_homes", new Credentials("localhost", 3306, "abysslib", "abysslib", "abysslib"));
        }

        @Override
        public Home constructValue(final String key) {
            return new Home(key, 1);
        }
    }

    public static void main(final String[] args) {
        val homes = new Homes();
        homes.remove("alex");
        homes.remove("sam");
        for (val owner : List.of("alex", "sam")) {
            val home = homes.get(owner).toCompletableFuture().join();
            System.out.println("get " + owner + ": owner=" + home.owner + " visits=" + home.visits);
        }
        System.out.println("contains alex: " + homes.contains("alex").toCompletableFuture().join());
        System.out.println("contains nobody: " + homes.contains("nobody").toCompletableFuture().join());
        homes.remove("sam");
        System.out.println("removed sam; contains sam: " + homes.contains("sam").toCompletableFuture().join());
        System.out.println("allKeys: " + homes.allKeys().toCompletableFuture().join());
        homes.write();
        System.out.println("write: connection closed");

        val world = new CraftWorld("world");
        val inside = new CraftPlayer(new Location(world, 0, 64, 8));
        val outside = new CraftPlayer(new Location(world, 100, 64, 100));
        world.getPlayers().addAll(List.of(inside, outside));

        final List<int[]> positions = new ArrayList<>();
        for (int x = -16; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                positions.add(new int[] {x, 64, z});
            }
        }
        val task = new v1_17_R1_CachedBlockTask(world, positions, new Location(world, -16, 0, 0), new Location(world, 15, 255, 15));
        val mix = new ConcurrentRandomCollection<TaskBlock>();
        mix.add(60, new TaskBlock(Material.STONE, 60));
        mix.add(40, new TaskBlock(Material.DIRT, 40));
        task.setBlocks(mix);

        final Map<Material, Integer> counts = new EnumMap<>(Material.class);
        for (final int[] position : positions) {
            val section = world.getChunkAt(position[0] >> 4, position[2] >> 4).getHandle().getSections()[position[1] >> 4];
            val block = section.getType(position[0] & 15, position[1] & 15, position[2] & 15);
            counts.merge(block == null ? Material.AIR : block.getMaterial(), 1, Integer::sum);
        }
        System.out.println("blocks set in 2 chunks (x -16 to 15): " + counts);

        task.finish();
        System.out.println("chunk packets to the player inside the region: " + inside.getHandle().b.getSent().size());
        System.out.println("chunk packets to the player outside the region: " + outside.getHandle().b.getSent().size());
    }
}
