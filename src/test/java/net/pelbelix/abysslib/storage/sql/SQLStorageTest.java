package net.pelbelix.abysslib.storage.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverManager;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;
import lombok.val;
import net.pelbelix.abysslib.patterns.registry.Registry;
import net.pelbelix.abysslib.storage.credentials.Credentials;
import net.pelbelix.abysslib.storage.id.Id;
import net.pelbelix.abysslib.storage.id.exception.IdClassException;
import net.pelbelix.abysslib.storage.registry.DefaultCacheRegistry;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs on the MariaDB that scripts/mariadb.sh prepares.
 */
class SQLStorageTest {

    private static final Credentials CREDENTIALS = new Credentials("localhost", 3306, "abysslib", "abysslib", "abysslib");
    private static final String TABLE = "accounts_test";

    @AllArgsConstructor
    static class Account {
        @Id
        String name;
        int coins;
    }

    static class Accounts extends SQLStorage<Object, Account> {
        Accounts() {
            super(Account.class, TABLE, CREDENTIALS);
        }

        Accounts(final String table, final String host, final Registry<Object, Account> registry) {
            super(Account.class, table, host, 3306, "abysslib", "abysslib", "abysslib", registry);
        }

        Accounts(final String table, final String connection) {
            super(Account.class, table, connection, new DefaultCacheRegistry<>());
        }

        @Override
        public Account constructValue(final Object key) {
            return new Account(key.toString(), 0);
        }
    }

    private static <T> T join(final CompletionStage<T> stage) {
        return stage.toCompletableFuture().join();
    }

    @BeforeEach
    @SneakyThrows
    void dropTables() {
        try (val connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/abysslib", "abysslib", "abysslib")) {
            for (val table : List.of(TABLE, "accounts_host", "accounts_url")) {
                connection.createStatement().executeUpdate("DROP TABLE IF EXISTS " + table);
            }
        }
    }

    @Test
    void opensFromEachConstructorAndCreatesItsTable() {
        for (val storage : List.of(new Accounts(), new Accounts("accounts_host", "localhost", new DefaultCacheRegistry<>()),
                new Accounts("accounts_url", "jdbc:mysql://abysslib:abysslib@localhost:3306/abysslib"))) {
            assertFalse(join(storage.contains("nobody")));
            storage.save(new Account("ann", 1));
            assertTrue(join(storage.contains("ann")));
            storage.write();
        }
    }

    @Test
    void getBuildsCachesAndInsertsAMissingKey() {
        val storage = new Accounts();
        val uuid = UUID.randomUUID();
        assertEquals(uuid.toString(), join(storage.get(uuid)).name);
        val built = join(storage.get("ann"));
        assertEquals(0, built.coins);
        assertEquals(built, storage.cache().get("ann").orElseThrow());
        assertTrue(join(storage.contains("ann")));
        assertTrue(join(storage.contains(uuid)));
    }

    @Test
    void getReadsAStoredRowIntoAnEmptyCache() {
        new Accounts().save(new Account("bob", 7));
        val fresh = new Accounts();
        assertEquals(7, join(fresh.get("bob")).coins);
        assertTrue(fresh.cache().get("bob").isPresent());
    }

    @Test
    void getRefusesAKeyThatIsNeitherUuidNorString() {
        assertThrows(IdClassException.class, () -> new Accounts().get(42));
    }

    @Test
    void saveKeepsARowAlreadyStored() {
        val storage = new Accounts();
        storage.saveAll(List.of(new Account("bob", 7), new Account("cid", 3)));
        storage.save(new Account("bob", 9));
        assertEquals(7, join(new Accounts().get("bob")).coins);
        assertTrue(join(storage.contains("cid")));
    }

    @SneakyThrows
    private static int preparedOnServer() {
        try (val connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/abysslib", "abysslib", "abysslib");
                val result = connection.createStatement().executeQuery("SHOW GLOBAL STATUS LIKE 'Prepared_stmt_count'")) {
            result.next();
            return result.getInt(2);
        }
    }

    @Test
    void removeDeletesTheRowAndEveryStatementIsClosed() {
        val prepared = preparedOnServer();
        val storage = new Accounts("accounts_url", "jdbc:mysql://(host=localhost,port=3306,user=abysslib,password=abysslib,useServerPrepStmts=true)/abysslib");
        storage.save(new Account("bob", 7));
        storage.remove("bob");
        assertFalse(join(storage.contains("bob")));
        assertEquals(prepared, preparedOnServer());
    }

    @Test
    void allValuesAndAllKeysGiveWhatTheCacheHolds() {
        val storage = new Accounts();
        new Accounts().save(new Account("stored", 5));
        val ann = join(storage.get("ann"));
        val bob = join(storage.get("bob"));
        assertEquals(Set.of("ann", "bob"), Set.copyOf(join(storage.allKeys())));
        assertEquals(Set.of(ann, bob), Set.copyOf(join(storage.allValues())));
    }

    @Test
    void writeClosesTheConnection() {
        val storage = new Accounts();
        storage.write();
        assertThrows(CompletionException.class, () -> join(storage.contains("ann")));
    }
}
