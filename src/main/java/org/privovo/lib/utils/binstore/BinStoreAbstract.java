package org.privovo.lib.utils.binstore;

import java.io.IOException;
import java.util.UUID;

/**
 * Abstract class for all BinStore implementations. Provides quiet closing and id helpers.
 */
public abstract class BinStoreAbstract implements BinStore {

    /**
     * This stays null unless setTempFileBinStore is called, and that setter only accepts it for
     * stores without native path support.
     */
    protected BinStore tempFileBinStore;

    /**
     * @param tempFileBinStore a FileBinStore implementation, which natively works with paths
     * @throws IllegalArgumentException when it's not a supportsPath implementation
     */
    public void setTempFileBinStore(BinStore tempFileBinStore) {
        // Both mismatches are rejected: a path-capable store never takes a helper, and the helper
        // must itself handle paths.
        if (this.supportsPaths())
            throw new IllegalArgumentException("BinStore supports native path operation. No need to set one.");
        if (!tempFileBinStore.supportsPaths())
            throw new IllegalArgumentException("TempFileBinStore must natively support paths.");
        this.tempFileBinStore = tempFileBinStore;
    }

    protected void closeQuiet(AutoCloseable closeable) {
        if (closeable != null) {
            // This catches Throwable, so nothing thrown by close ever reaches the caller.
            try {
                closeable.close();
            } catch (Throwable e) {
                // who cares
            }
        }
    }

    protected String generateId() {
        return UUID.randomUUID().toString();
    }

    protected UUID generateUuid() {
        return UUID.randomUUID();
    }

    /**
     * Validates the ID. If it not being a valid UUID, an IlligalArgumentException is thrown.
     * 
     * @param id the id
     * @return returns the UUID
     * @throws IllegalArgumentException on invalid UUID
     */
    protected UUID validateIdUuid(String id) throws IllegalArgumentException {
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new IllegalArgumentException("Id must be a valid UUID.", e);
        }

    }

    @Override
    public void shutdown() throws IOException {
    }


}
