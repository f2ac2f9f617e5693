/*
 * Tests the flat and the hierarchy file stores through the shared runJob, which uses all three
 * write forms, both reads, listing and both delete forms, and then returns the one id it leaves.
 * Each store test then checks the layout on disk. The remaining tests cover id and root
 * validation, missing and taken ids, a failing path consumer, limited listing, and whether listing
 * releases its file descriptors.
 */
package org.privovo.lib.utils.binstore.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.privovo.lib.utils.binstore.BinNotFoundException;
import org.privovo.lib.utils.binstore.BinStore;

import com.sun.management.UnixOperatingSystemMXBean;

class BinStoreFileTest {

    private static final byte[] DATA = "binary".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    /**
     * A fresh stream per call is needed because each write consumes the stream it gets.
     */
    private static InputStream data() {
        return new ByteArrayInputStream(DATA);
    }

    /**
     * Writes three binaries in the three ways, checks them, deletes two and returns the id that is left.
     */
    private static String runJob(BinStore store) throws IOException {
        // The three writes are: an id generated by the store, a caller-given UUID that must come
        // back unchanged, and a consumer that fills the path the store hands it.
        String generated = store.write(data());
        String given = UUID.randomUUID().toString();
        assertEquals(given, store.write(data(), given));
        String consumed = store.write(path -> Files.write(path, DATA));
        for (String id : List.of(generated, given, consumed)) {
            assertTrue(store.exists(id));
            assertEquals(DATA.length, store.size(id));
            // readStream passes an InputStream and readPath passes a Path to the function, and
            // each returns the function's result.
            assertArrayEquals(DATA, store.readStream(id, InputStream::readAllBytes));
            assertArrayEquals(DATA, store.readPath(id, Files::readAllBytes));
        }
        // ids(null) lists every binary, and the result is compared as a set because the test does
        // not fix the listing order.
        assertEquals(Set.of(generated, given, consumed), new HashSet<>(store.ids(null)));
        store.delete(generated);
        store.deleteQuiet(given);
        assertFalse(store.exists(generated));
        // After both deletes only the consumer-written binary is left, so the full listing holds
        // exactly that one id.
        assertEquals(List.of(consumed), store.ids(null));
        return consumed;
    }

    @Test
    void flatStoreKeepsBinariesInOneDirectory() throws IOException {
        // Neither "new" nor "flat" exists yet, so the later regular-file check also shows that the
        // store created its root.
        Path root = dir.resolve("new/flat");
        String id = runJob(new BinStoreFileFlat(root.toString()));
        assertTrue(Files.isRegularFile(root.resolve(id)));
    }

    @Test
    void hierarchyStoreKeepsEachBinaryInTheSubDirectoryOfItsId() throws IOException {
        Path root = dir.resolve("tree");
        String id = runJob(new BinStoreFileHierarchy(root));
        // All 256 two-hex-digit subdirectories exist although only one binary is left. A binary
        // whose id starts with "3f" is stored at root/3f/<id>.
        assertEquals(256, root.toFile().list().length);
        assertTrue(Files.isDirectory(root.resolve("00")) && Files.isDirectory(root.resolve("ff")));
        assertTrue(Files.isRegularFile(root.resolve(id.substring(0, 2)).resolve(id)));
        // An existing store opens again with its binaries.
        assertEquals(List.of(id), new BinStoreFileHierarchy(root).ids(null));
    }

    @Test
    void refusesIdsThatAreNotUuidsAndDirectoriesThatAreFiles() throws IOException {
        // Both stores are built here from a Path, and the flat store also accepts the String form
        // used above.
        for (BinStore store : List.of(new BinStoreFileFlat(dir.resolve("flat")), new BinStoreFileHierarchy(dir.resolve("tree")))) {
            assertThrows(IllegalArgumentException.class, () -> store.write(data(), "not-a-uuid"));
            // Even exists rejects an id such as "../x", so no id can point outside the root.
            assertThrows(IllegalArgumentException.class, () -> store.exists("../x"));
        }
        Path file = Files.createFile(dir.resolve("file"));
        // A root that is an existing regular file is refused when the store is constructed.
        assertThrows(IllegalArgumentException.class, () -> new BinStoreFileFlat(file));
    }

    @Test
    void missingTakenAndFailedWrites() throws IOException {
        BinStore store = new BinStoreFileFlat(dir);
        String missing = UUID.randomUUID().toString();
        // The exception carries the id that was asked for.
        assertEquals(missing, assertThrows(BinNotFoundException.class, () -> store.size(missing)).getId());
        assertThrows(BinNotFoundException.class, () -> store.readStream(missing, InputStream::readAllBytes));
        assertThrows(BinNotFoundException.class, () -> store.readPath(missing, Files::size));
        assertThrows(BinNotFoundException.class, () -> store.delete(missing));
        // deleteQuiet on a missing id returns without throwing, unlike delete.
        store.deleteQuiet(missing);

        // A taken id is not overwritten.
        String id = store.write(data());
        // Rewriting a taken id fails, and the next line shows the first content is intact.
        assertThrows(FileAlreadyExistsException.class, () -> store.write(new ByteArrayInputStream(new byte[1]), id));
        assertArrayEquals(DATA, store.readStream(id, InputStream::readAllBytes));

        // A path consumer that throws leaves no file, and its exception comes through.
        IOException failure = new IOException("half written");
        // assertSame shows the consumer's own exception instance comes through unwrapped. The
        // listing that follows shows that the partly written file is not kept as a binary.
        assertSame(failure, assertThrows(IOException.class, () -> store.write(path -> {
            Files.write(path, DATA);
            throw failure;
        })));
        assertEquals(List.of(id), store.ids(null));

        store.write(data());
        store.write(data());
        // With three binaries stored, ids(2) returns only two of them.
        assertEquals(2, store.ids(2).size());
        assertEquals(3, store.ids(null).size());

        // Listing ids closes the directories that it walks.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 10; i++) {
            store.ids(1);
        }
        // If each listing left a directory stream open, the count would have grown by up to ten.
        assertEquals(open, os.getOpenFileDescriptorCount());
    }
}
