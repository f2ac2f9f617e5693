/*
 * Reports a missing binary as an IOException, so methods that declare IOException pass it on, and
 * keeps the requested id.
 */
package org.privovo.lib.utils.binstore;

import java.io.IOException;

public class BinNotFoundException extends IOException {
    private static final long serialVersionUID = 1L;
    private String id;

    public BinNotFoundException(String id) {
        super("Binary not found by id: " + id);
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
