/*
 * Stores each binary as one file named by its UUID id under dir, which subclasses set through
 * initDirectory before use. Every operation maps an id to a file through idToPath, which
 * subclasses may override. Operations that need an existing file go through idToPathCheck, which
 * turns a missing file into BinNotFoundException. Path access is native, so readPath passes the
 * stored file itself to the handler.
 */
package org.privovo.lib.utils.binstore.file;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.privovo.lib.utils.binstore.BinNotFoundException;
import org.privovo.lib.utils.binstore.BinStoreAbstract;
import org.privovo.lib.utils.io.IoConsumer;
import org.privovo.lib.utils.io.IoFunction;

/**
 * BinStore based on disk directories.
 */
public abstract class BinStoreFile extends BinStoreAbstract {

    /** Directory of binaries */
    protected Path dir;

    @Override
    public boolean supportsPaths() {
        return true;
    }

    /**
     * Converts an ID (UUID) into a path to the corresponding file. The file not needs to exist.
     * Default implementation is flat: ID = file name.
     * 
     * @param id generated ID (UUID)
     * @return path of file
     */
    protected Path idToPath(String id) {
        // Rejects a null or non-UUID id with IllegalArgumentException before it is resolved
        // against dir.
        validateIdUuid(id);
        return dir.resolve(id);
    }

    private Path idToPathCheck(String id) throws BinNotFoundException {
        Path p = idToPath(id);
        // A missing file becomes BinNotFoundException, which callers of size, delete and the read
        // methods receive as an IOException.
        if (Files.notExists(p)) {
            throw new BinNotFoundException(id);
        }
        return p;
    }

    protected void initDirectory(Path p) throws IOException {
        // This also creates missing parent directories; the checks below then run on the created
        // path, and dir is assigned only once all of them pass.
        if (Files.notExists(p)) {
            p = Files.createDirectories(p);
        }
        if (!Files.isDirectory(p)) {
            throw new IllegalArgumentException("Directory for binstore is not a directory: " + p);
        }
        if (!(Files.isReadable(p) && Files.isWritable(p) && Files.isExecutable(p))) {
            throw new IllegalArgumentException("Directory for binstore has insufficient privileges: " + p);
        }
        dir = p;
    }

    @Override
    public String write(InputStream is) throws IOException {
        return writeInternal(is, generateId());
    }

    @Override
    public String write(InputStream is, String id) throws IOException {
        try {
            UUID.fromString(id);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new IllegalArgumentException("Id must be a valid UUID.", e);
        }
        return writeInternal(is, id);
    }

    protected String writeInternal(InputStream is, String id) throws IOException {
        Path p = idToPath(id);
        // Without copy options this throws FileAlreadyExistsException when the id is already
        // stored, so an existing binary is never overwritten.
        Files.copy(is, p);
        return id;
    }

    @Override
    public String write(IoConsumer<Path> consumerPath) throws IOException {
        String id = generateId();
        Path p = idToPath(id);
        try {
            consumerPath.accept(p);
        } catch (IOException | RuntimeException e) {
            // A consumer that fails may have left a partial file, which is removed before the
            // original exception is rethrown.
            try {
                Files.deleteIfExists(p);
            } catch (IOException ioException) {
                // ignore
            }
            throw e;
        }
        return id;
    }

    @Override
    public long size(String id) throws IOException {
        Path p = idToPathCheck(id);
        return Files.size(p);
    }

    @Override
    public void delete(String id) throws IOException {
        Path p = idToPathCheck(id);
        Files.delete(p);
    }

    @Override
    public void deleteQuiet(String id) {
        // Only I/O errors are swallowed here; an invalid id still throws from idToPath.
        Path p = idToPath(id);
        try {
            Files.deleteIfExists(p);
        } catch (IOException e) {
            // who cares
        }
    }

    @Override
    public boolean exists(String id) throws IOException {
        Path p = idToPath(id);
        return Files.exists(p);
    }

    @Override
    public <R> R readStream(String id, IoFunction<InputStream, R> streamHandler) throws IOException {
        Path p = idToPathCheck(id);
        // The stream is closed in finally whether the handler returns or throws, so the handler
        // must finish with it before returning.
        InputStream is = null;
        try {
            is = Files.newInputStream(p);
            return streamHandler.apply(is);
        } finally {
            closeQuiet(is);
        }
    }

    @Override
    public <R> R readPath(String id, IoFunction<Path, R> pathHandler) throws IOException {
        Path p = idToPathCheck(id);
        return pathHandler.apply(p);
    }

    @Override
    public List<String> ids(Integer limit) throws IOException, UnsupportedOperationException {
        // The walk is recursive and keeps only file names, so ids stored in subdirectories by an
        // overriding idToPath are listed too, and dir itself is dropped.
        Stream<String> stream = Files.walk(dir) //
            .filter(path -> !Files.isDirectory(path)) //
            .map(path -> path.getFileName().toString());
        if (limit != null) {
            stream = stream.limit(limit);
        }
        try (Stream<String> ids = stream) {
            return ids.collect(Collectors.toList());
        }
    }

}
