package org.privovo.lib.utils.io;

import java.io.IOException;

/**
 * A function that may throw an IOException.
 */
@FunctionalInterface
public interface IoFunction<T, R> {

    R apply(T t) throws IOException;
}
