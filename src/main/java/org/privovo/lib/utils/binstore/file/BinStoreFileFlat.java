package org.privovo.lib.utils.binstore.file;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * File BinStore which stores all binaries in one directory.
 */
public class BinStoreFileFlat extends BinStoreFile {

    /**
     * Initializes the binstore in the given path, which must be a writable directory, which doesn't need to exist.
     * 
     * @param path location for binaries
     * @throws IOException if the directory can't be initialized
     */
    public BinStoreFileFlat(Path path) throws IOException {
        // Creates the directory if needed, then requires a readable, writable and executable
        // directory. Otherwise it throws IllegalArgumentException.
        initDirectory(path);
    }

    /**
     * See {@link #BinStoreFileFlat(Path)}.
     * 
     * @param path location for binaries
     * @throws IOException if the directory can't be initialized
     */
    public BinStoreFileFlat(String path) throws IOException {
        this(Paths.get(path));
    }

}
