/*
 * Tests the database stores with string, UUID and database-generated long ids against new
 * in-memory H2 databases. Each one runs the same write, read, list and delete job twice. The first
 * run uses the store class of each id package with its default table. The second uses the class of
 * the same simple name in this package, given the table "other.bin". Further tests cover missing
 * and malformed ids, given ids refused by the long store, and path operations. Those operations
 * are unsupported until a file store is set as the temporary store.
 */
package org.privovo.lib.utils.binstore.jpa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.privovo.lib.utils.binstore.BinNotFoundException;
import org.privovo.lib.utils.binstore.BinStore;
import org.privovo.lib.utils.binstore.file.BinStoreFileFlat;

class BinStoreDbTest {

    private static final byte[] DATA = "binary".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    private static InputStream data() {
        return new ByteArrayInputStream(DATA);
    }

    /**
     * A new in-memory database with the shipped schema run twice: as table {@code bin} and as {@code other.bin}.
     */
    private static DataSource database(String schemaFile) throws IOException, SQLException {
        JdbcDataSource ds = new JdbcDataSource();
        // The random name gives each call its own database. DB_CLOSE_DELAY=-1 keeps an in-memory
        // H2 database alive after its last connection closes, so the setup's tables survive until
        // the stores connect.
        ds.setURL("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        String schema;
        // A relative resource name resolves in BinStoreDb's package.
        try (InputStream is = BinStoreDb.class.getResourceAsStream(schemaFile)) {
            schema = new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
            // The schema runs once in the default schema, then again after switching to "other",
            // which creates the same table as other.bin.
            st.execute(schema);
            st.execute("create schema other");
            st.execute("set schema other");
            st.execute(schema);
        }
        return ds;
    }

    /**
     * Writes two binaries, the second under {@code givenId} unless it is null, checks them and deletes them.
     */
    private static void runJob(BinStore store, String givenId) throws IOException {
        String first = store.write(data());
        // With a null givenId both binaries get generated ids, as the long store requires.
        String second = givenId == null ? store.write(data()) : store.write(data(), givenId);
        if (givenId != null) {
            assertEquals(givenId, second);
        }
        for (String id : List.of(first, second)) {
            assertTrue(store.exists(id));
            assertEquals(DATA.length, store.size(id));
            assertArrayEquals(DATA, store.readStream(id, InputStream::readAllBytes));
        }
        assertEquals(Set.of(first, second), new HashSet<>(store.ids(null)));
        // ids(1) caps the listing at one of the two stored ids.
        assertEquals(1, store.ids(1).size());
        store.delete(first);
        assertFalse(store.exists(first));
        store.deleteQuiet(second);
        // The job leaves its table empty.
        assertEquals(List.of(), store.ids(null));
    }

    @Test
    void stringIds() throws Exception {
        DataSource ds = database("bin-string.sql");
        runJob(new org.privovo.lib.utils.binstore.jpa.string.BinStoreDbString(ds), UUID.randomUUID().toString());
        // This is the same-named class in this package, built with an explicit table name.
        runJob(new BinStoreDbString(ds, "other.bin"), UUID.randomUUID().toString());
    }

    @Test
    void uuidIds() throws Exception {
        DataSource ds = database("bin-uuid.sql");
        runJob(new org.privovo.lib.utils.binstore.jpa.uuid.BinStoreDbUuid(ds), UUID.randomUUID().toString());
        runJob(new BinStoreDbUuid(ds, "other.bin"), UUID.randomUUID().toString());
    }

    @Test
    void idsGeneratedByTheDatabase() throws Exception {
        DataSource ds = database("bin-long.sql");
        // A null given id is passed because this store refuses ids from the caller, as the later
        // test shows.
        runJob(new org.privovo.lib.utils.binstore.jpa.lon.BinStoreDbLong(ds), null);
        runJob(new BinStoreDbLong(ds, "other.bin"), null);
    }

    @Test
    void missingMalformedAndGivenIds() throws Exception {
        List<BinStore> stores = List.of(new org.privovo.lib.utils.binstore.jpa.string.BinStoreDbString(database("bin-string.sql")),
            new org.privovo.lib.utils.binstore.jpa.uuid.BinStoreDbUuid(database("bin-uuid.sql")),
            new org.privovo.lib.utils.binstore.jpa.lon.BinStoreDbLong(database("bin-long.sql")));
        // Missing ids are matched to stores by index: a UUID string for each of the string and
        // UUID stores, and a numeric string for the long store.
        List<String> missingIds = List.of(UUID.randomUUID().toString(), UUID.randomUUID().toString(), "4711");
        for (int i = 0; i < stores.size(); i++) {
            BinStore store = stores.get(i);
            String missing = missingIds.get(i);
            assertEquals(missing, assertThrows(BinNotFoundException.class, () -> store.size(missing)).getId());
            assertThrows(BinNotFoundException.class, () -> store.readStream(missing, InputStream::readAllBytes));
            assertThrows(BinNotFoundException.class, () -> store.delete(missing));
            // exists answers false for a missing id, while size, read and delete throw
            // BinNotFoundException.
            assertFalse(store.exists(missing));
            store.deleteQuiet(missing);
            // All three stores reject "12a" with IllegalArgumentException, the string store
            // included.
            assertThrows(IllegalArgumentException.class, () -> store.exists("12a"));
        }
        // Both long-id classes refuse a caller-given id.
        assertThrows(UnsupportedOperationException.class, () -> stores.get(2).write(data(), "1"));
        assertThrows(UnsupportedOperationException.class,
            () -> new BinStoreDbLong(database("bin-long.sql")).write(data(), "1"));
    }

    @Test
    void pathOperationsGoThroughATemporaryFileStore() throws Exception {
        BinStoreDb<Long> store = new org.privovo.lib.utils.binstore.jpa.lon.BinStoreDbLong(database("bin-long.sql"));
        // Without a temporary file store, writing through a path consumer and readPath are
        // unsupported.
        assertThrows(UnsupportedOperationException.class, () -> store.write(path -> Files.write(path, DATA)));
        String id = store.write(data());
        assertThrows(UnsupportedOperationException.class, () -> store.readPath(id, Files::readAllBytes));

        BinStoreFileFlat temp = new BinStoreFileFlat(dir);
        // With a flat file store set as the temporary store, the path consumer's file ends up as a
        // stored binary. readPath then also works for a binary written earlier as a stream.
        store.setTempFileBinStore(temp);
        String written = store.write(path -> Files.write(path, DATA));
        assertArrayEquals(DATA, store.readStream(written, InputStream::readAllBytes));
        assertArrayEquals(DATA, store.readPath(id, Files::readAllBytes));
        // The temporary store is empty afterwards, so neither path operation leaves a file in it.
        assertEquals(List.of(), temp.ids(null));

        // A file store takes no temporary store, and a store cannot be its own temporary store.
        assertThrows(IllegalArgumentException.class, () -> temp.setTempFileBinStore(new BinStoreFileFlat(dir)));
        assertThrows(IllegalArgumentException.class, () -> store.setTempFileBinStore(store));
    }
}
