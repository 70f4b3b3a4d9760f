/*
 * Stores values as JSON text in a MySQL table keyed by a 36-character ID column, with an in-memory
 * registry in front of it. Each constructor opens one JDBC connection and creates the table if it
 * is absent, and every later statement runs on that shared connection. get answers from the
 * registry when it can, otherwise runs an asynchronous SELECT; on a miss it builds a value with
 * constructValue, registers it and inserts it. allValues and allKeys read only the registry, so
 * rows never loaded through get are not part of them.
 */
package net.pelbelix.abysslib.storage.sql;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;
import lombok.val;
import net.pelbelix.abysslib.patterns.registry.Registry;
import net.pelbelix.abysslib.storage.CompletableStorage;
import net.pelbelix.abysslib.storage.ConstructableValue;
import net.pelbelix.abysslib.storage.credentials.Credentials;
import net.pelbelix.abysslib.storage.id.exception.IdClassException;
import net.pelbelix.abysslib.storage.id.util.IdUtils;
import net.pelbelix.abysslib.storage.registry.DefaultCacheRegistry;
import net.pelbelix.abysslib.utils.unsafe.UnsafeConsumer;

public abstract class SQLStorage<K, V> implements CompletableStorage<K, V>, ConstructableValue<K, V> {

    /**
     * One Gson instance both writes JSON in save and reads it back in get, so the stored format
     * and the parsed format agree.
     */
    private static final Gson GSON = new GsonBuilder().create();

    private final Connection connection;
    private final Registry<K, V> cache;
    private final Class<V> type;
    /**
     * The table name is concatenated into every SQL string rather than bound as a parameter, so it
     * must be a valid identifier as given.
     */
    private final String table;

    @SneakyThrows
    public SQLStorage(final Class<V> type, final String table, final Credentials credentials) {
        // Goes through the seven-argument host/port constructor, which supplies a new
        // DefaultCacheRegistry.
        this(type, table, credentials.getHost(), credentials.getPort(), credentials.getDatabase(), credentials.getUsername(), credentials.getPassword());
    }

    @SneakyThrows
    public SQLStorage(final Class<V> type, final String table, final Credentials credentials, final Registry<K, V> registry) {
        this(type, table, credentials.getHost(), credentials.getPort(), credentials.getDatabase(), credentials.getUsername(), credentials.getPassword(), registry);
    }

    @SneakyThrows
    public SQLStorage(final Class<V> type, final String table, final String host, final int port, final String database, final String username, final String password, final Registry<K, V> registry) {
        this.type = type;
        this.cache = registry;
        this.table = table;

        this.connection = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database + "?allowPublicKeyRetrieval=true&sslMode=PREFERRED", username, password);
        // ID fits the 36-character string form of a UUID and VALUE holds JSON of up to 8000
        // characters; an existing table keeps its own schema.
        execute("CREATE TABLE IF NOT EXISTS " + table + " (ID VARCHAR(36), VALUE VARCHAR(8000), PRIMARY KEY (ID));");
    }

    @SneakyThrows
    public SQLStorage(final Class<V> type, final String table, final String connection, final Registry<K, V> registry) {
        this.type = type;
        this.cache = registry;
        this.table = table;

        // The fixed options are appended after a "?", so the given connection string must not
        // already carry a query part.
        this.connection = DriverManager.getConnection(connection + "?allowPublicKeyRetrieval=true&sslMode=PREFERRED");
        execute("CREATE TABLE IF NOT EXISTS " + table + " (ID VARCHAR(36), VALUE VARCHAR(8000), PRIMARY KEY (ID));");
    }

    public SQLStorage(final Class<V> type, final String table, final String host, final int port, final String database, final String username, final String password) {
        this(type, table, host, port, database, username, password, new DefaultCacheRegistry());
    }

    @Override
    public Registry<K, V> cache() {
        return cache;
    }

    @Override
    @SneakyThrows
    public CompletionStage<V> get(final K key) {
        // A registry hit returns an already-completed stage and touches no database.
        val value = cache.get(key);
        if (value.isPresent()) {
            return CompletableFuture.completedFuture(value.get());
        }

        // Keys are stored through toString, so only UUID and String keys are accepted; the
        // exception is thrown directly by get rather than as a failed stage.
        if (!(key instanceof UUID) && !(key instanceof String)) {
            throw new IdClassException(key.getClass());
        }

        // The row is handed from the result callback to the later stage through this reference,
        // since a lambda cannot assign a local variable.
        val fromDB = new AtomicReference<V>();
        val stage = query("SELECT * FROM " + table + " WHERE ID=?;", statement -> statement.setString(1, key.toString()),
                result -> {
                    if (!result.next()) {
                        fromDB.set(null);
                        return;
                    }

                    fromDB.set(GSON.fromJson(result.getString("VALUE"), type));
                });

        // thenApply runs only after the whenCompleteAsync callback inside query has finished, so
        // fromDB is already set here.
        return stage.thenApply(set -> {
            if (fromDB.get() != null) {
                cache.register(key, fromDB.get());
                return fromDB.get();
            }

            // No row: a default value is built from the key, registered and inserted, so the next
            // get for this key is a registry hit.
            final V val = constructValue(key);
            cache.register(key, val);
            save(val);
            return val;
        });
    }

    @Override
    public void save(final V value) {
        // INSERT IGNORE leaves any row with the same ID as it is, so save adds new rows but does
        // not replace stored JSON.
        execute("INSERT IGNORE INTO " + table + " (ID, VALUE) VALUES (?, ?);", statement -> {
            // The ID string taken from the value must equal key.toString() for get, contains and
            // remove to find this row.
            statement.setString(1, IdUtils.getId(type, value).toString());
            statement.setString(2, GSON.toJson(value));
        });
    }

    @Override
    public void saveAll(final Collection<V> values) {
        // Each value is inserted by its own synchronous statement.
        for (val value : values) {
            save(value);
        }
    }

    @Override
    public void remove(final K key) {
        // Only the row is deleted; the registry entry stays, so a later get can still return the
        // value from the cache.
        execute("DELETE FROM " + table + " WHERE ID=?;",
                statement -> statement.setString(1, key.toString()));
    }

    @Override
    @SneakyThrows
    public void write() {
        connection.close();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public CompletionStage<Boolean> contains(final K key) {
        val found = new AtomicBoolean();
        val stage = query("SELECT * FROM " + table + " WHERE ID=?;", statement -> statement.setString(1, key.toString()),
                result -> {
                    if (!result.next()) {
                        found.set(false);
                        return;
                    }

                    found.set(true);
                });

        return stage.thenApply(set -> found.get());
    }

    @Override
    public CompletionStage<Collection<V>> allValues() {
        return CompletableFuture.completedFuture(cache.values());
    }

    @Override
    public CompletionStage<Collection<K>> allKeys() {
        return CompletableFuture.completedFuture(cache.keySet());
    }

    @SneakyThrows
    private CompletionStage<ResultSet> query(final String query, final UnsafeConsumer<PreparedStatement> statement, final UnsafeConsumer<ResultSet> result) {
       // Prepares the statement on the common pool, binds parameters, executes, then passes the
       // result set to the callback; each SQLException is wrapped so the stage completes
       // exceptionally.
       return CompletableFuture.supplyAsync(() -> {
           try {
               return connection.prepareStatement(query);
           } catch (SQLException e) {
               throw new RuntimeException(e);
           }
       }).whenCompleteAsync((prepared, exception) -> {
                statement.accept(prepared);
        }).thenApply(prepared -> {
           try {
               // Closing the result set below then closes this statement too.
               prepared.closeOnCompletion();
               return prepared.executeQuery();
           } catch (SQLException e) {
               throw new RuntimeException(e);
           }
        }).whenCompleteAsync((set, exception) -> {
            // The result set is closed after the callback, and through closeOnCompletion its
            // statement too, so callers use only the callback's side effects, as get and contains
            // do.
            try (set) {
                result.accept(set);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @SneakyThrows
    private CompletionStage<ResultSet> query(final String query, final UnsafeConsumer<ResultSet> result) {
        // Empty binder for queries with no parameters.
        return this.query(query, statement -> {
        }, result);
    }

    @SneakyThrows
    private void execute(final String statement) {
        try (val prepared = connection.prepareStatement(statement)) {
            prepared.executeUpdate();
        }
    }

    @SneakyThrows
    private void execute(final String statement, final UnsafeConsumer<PreparedStatement> consumer) {
        // Binds and executes on the calling thread, unlike query, and closes the statement
        // afterwards.
        try (val prepared = connection.prepareStatement(statement)) {
            consumer.accept(prepared);
            prepared.executeUpdate();
        }
    }
}
