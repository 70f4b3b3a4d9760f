package net.pelbelix.abysslib.storage.credentials;

import lombok.Value;

/**
 * Where a database is and who logs in to it.
 */
@Value
public class Credentials {

    String host;
    int port;
    String database;
    String username;
    String password;
}
