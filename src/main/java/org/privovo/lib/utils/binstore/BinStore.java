package org.privovo.lib.utils.binstore;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

import org.privovo.lib.utils.io.IoConsumer;
import org.privovo.lib.utils.io.IoFunction;

/**
 * Binary storage. It can store, retrieve and delete binary blobs which are stored by an ID.
 * Implementations should be thread save.
 */
public interface BinStore {

    /**
     * Returns true, when this implementation supports path operation. Simple implementation like a database cannot
     * support direct file operations. If it doesn't, path operations are simulated using a temporary FileBinStore.
     * 
     * @return {@code true} when path read/write is native, {@code false} when it needs a temporary FileBinStore
     */
    boolean supportsPaths();

    /**
     * Reads the binary by ID and does work with it. The InputStream will be closed after the work is done.
     * 
     * @param id            binary ID
     * @param streamHandler does the work with the binary (e.g. hashing)
     * @return whatever the handler returned
     * @throws IOException when reading fails. Might throw the BinNotFoundException when no binary with
     *                     the given id exists.
     */
    <R> R readStream(String id, IoFunction<InputStream, R> streamHandler) throws IOException;

    /**
     * Opens the internal binary by ID and does work with it. Throws an UnsupportedOperationException when the
     * internal binary cannot be opened as a regular file.
     * 
     * @param id         binary ID
     * @param pathHandler does the work with the bin
     * @return whatever the handler returned
     * @throws IOException                   when reading fails. Might throw the BinNotFoundException when no binary
     *                                       with the given id exists.
     * @throws UnsupportedOperationException in case of the internal binary cannot be opened as a regular file.
     */
    <R> R readPath(String id, IoFunction<Path, R> pathHandler) throws IOException, UnsupportedOperationException;

    /**
     * Writes the given binary and returns a generated ID for the binary.
     * 
     * @param is source stream
     * @return binary ID
     * @throws IOException when the write fails
     */
    String write(InputStream is) throws IOException;

    /**
     * Writes the given binary under the given ID.
     * 
     * @param is source stream
     * @param id custom ID
     * @return binary ID
     * @throws IOException              when the write fails
     * @throws IllegalArgumentException when the ID is not accepted by this implementation
     */
    String write(InputStream is, String id) throws IOException, UnsupportedOperationException, IllegalArgumentException;

    /**
     * Passes a path to the consumer, which in turn should write to that path, e.g. calling "jpeg.write()".
     * Returns the generated binary ID.
     * 
     * @param consumerPath consumer of the generated path
     * @return binary ID
     * @throws IOException                   when the write fails
     * @throws UnsupportedOperationException in case of the internal binary cannot be opened as a regular file.
     */
    String write(IoConsumer<Path> consumerPath) throws IOException, UnsupportedOperationException;

    /**
     * Checks if a blob with the given id is stored.
     * 
     * @param id unique blob id used for storage
     * @return yes or no
     * @throws IOException unexpected read/network/whatever issue
     */
    boolean exists(String id) throws IOException;

    /**
     * Returns the size of a binary in bytes.
     * 
     * @param id unique binary id used for storage
     * @return blob size in bytes
     * @throws IOException unexpected read/-network/whatever issue
     */
    long size(String id) throws IOException;

    /**
     * Deletes the binary by the given ID.
     * 
     * @param id binary ID
     * @throws IOException when binary was not found or deletion failed
     */
    void delete(String id) throws IOException;

    /**
     * Deletes quietly the binary by the given ID. Errors are ignored.
     * 
     * @param id binary ID
     */
    void deleteQuiet(String id);

    /**
     * Returns all stored IDs of this binary store or the first few.
     * If the implementation doesn't support this, it throws an UnsupportedOperationException.
     * 
     * @param limit     only the first {@code limit} IDs are returned (or {@code null} to return them all)
     * @return list of IDs
     * @throws IOException when retrieval goes wrong
     * @throws UnsupportedOperationException if unsupported by the implementation
     */
    List<String> ids(Integer limit) throws IOException, UnsupportedOperationException;

    /**
     * Shuts down the binStore
     *
     * @throws IOException When things go wrong
     */
    void shutdown() throws IOException;
}
