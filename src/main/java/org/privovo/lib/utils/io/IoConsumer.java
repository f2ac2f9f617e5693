package org.privovo.lib.utils.io;

import java.io.IOException;

/**
 * A consumer that may throw an IOException.
 */
@FunctionalInterface
public interface IoConsumer<T> {

    void accept(T t) throws IOException;
}
