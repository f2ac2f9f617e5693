/*
 * Runs Tester.main with standard output captured in memory. It then checks that the output reports
 * the directory the classes were loaded from at depth 0, its parent at depth 1 and the project
 * root at depth 2.
 */
package org.privovo.lib.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class TesterTest {

    @Test
    void printsApplicationDirectoryAtDepthsZeroToTwo() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The autoflush flag makes every println reach the buffer before the output is read back.
        System.setOut(new PrintStream(out, true));
        try {
            Tester.main(new String[0]);
        } finally {
            // Restoring in finally keeps a failing main from leaving System.out redirected for
            // later tests.
            System.setOut(stdout);
        }
        // The tests run from the project root, with the classes loaded from target/classes.
        Path root = Paths.get("").toAbsolutePath();
        String text = out.toString();
        // Ending each expected text with the line separator makes it match a whole line, so "depth
        // 1: …/target" cannot match a longer path that merely starts with it.
        assertTrue(text.contains("depth 0: " + root.resolve("target/classes") + System.lineSeparator()), text);
        assertTrue(text.contains("depth 1: " + root.resolve("target") + System.lineSeparator()), text);
        assertTrue(text.contains("depth 2: " + root + System.lineSeparator()), text);
    }
}
