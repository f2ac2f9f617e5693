package org.privovo.lib.utils.binstore.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * File BinStore which stores all binaries in a hierarchy of 256 sub directories.
 * It uses the first 2 chars of the UUID, e.g. "7f052122-f007-4641-a33f-eab220fece75"
 * is stored in {@code /binstore/7f/7f052122-f007-4641-a33f-eab220fece75}.
 * If there are millions of binaries, this implementation scales way better than the flat one.
 */
public class BinStoreFileHierarchy extends BinStoreFile {

    /**
     * Initializes the binstore in the given path, which must be a writable directory, which doesn't need to exist.
     * 
     * @param path location for binaries
     * @throws IOException if the directory can't be initialized
     */
    public BinStoreFileHierarchy(Path path) throws IOException {
        initDirectory(path);
        // Counting from 256 to 511 and dropping the first hex digit gives two-digit names with
        // leading zeros: 256 is "100" giving "00", and 511 is "1ff" giving "ff".
        for (int i = 256; i < 512; i++) {
            Path subfolder = path.resolve(Integer.toHexString(i).substring(1));
            // Existing subfolders are left as they are, so an existing store can be opened again.
            if (Files.notExists(subfolder)) {
                Files.createDirectory(subfolder);
            }
        }
    }

    /**
     * See {@link #BinStoreFileHierarchy(Path)}.
     * 
     * @param path location for binaries
     * @throws IOException if the directory can't be initialized
     */
    public BinStoreFileHierarchy(String path) throws IOException {
        this(Paths.get(path));
    }

    /**
     * Converts an ID (UUID) into a path to the corresponding file. The file not needs to exist.
     * Implementation uses the first two chars to create a sub-directory: first 2 char = sub folder.
     * 
     * @param id generated ID (UUID)
     * @return path of file
     */
    @Override
    protected Path idToPath(String id) {
        // we have to test the id as this implementation might be used before anything else, e.g. on readStream
        validateIdUuid(id);
        // The first two characters of the id choose the subfolder, e.g. "7f05..." is stored as
        // dir/7f/7f05....
        return dir.resolve(id.substring(0, 2)).resolve(id);
    }

}
