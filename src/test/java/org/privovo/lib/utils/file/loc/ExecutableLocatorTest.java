/*
 * Tests executable lookup in a temporary tree that has a non-executable and an executable file
 * with the same name. The all-sources locator accepts an absolute path, finds the executable copy
 * nested in its directory and finds sh outside the tree. It returns null for an unknown name or a
 * directory. A relative path given to the concrete locator also yields null. The directory locator
 * returns null when the only match isn't executable.
 */
package org.privovo.lib.utils.file.loc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExecutableLocatorTest{

  @TempDir
  Path dir;

  /**
   * Setting POSIX permissions makes the test depend on a POSIX file system.
   */
  private Path file(String relative, String permissions) throws IOException{
    Path p = dir.resolve(relative);
    Files.createDirectories(p.getParent());
    Files.createFile(p);
    Files.setPosixFilePermissions(p, PosixFilePermissions.fromString(permissions));
    return p;
  }

  @Test
  void findsByAbsolutePathInADirectoryAndOnThePath() throws IOException{
    file("first/plain-tool", "rw-r--r--");
    Path tool = file("second/nested/plain-tool", "rwxr-xr-x");
    ExecutableLocator all = new ExecutableLocatorAll(dir.toString());
    assertEquals(tool, all.locate(tool.toString()));
    // The non-executable copy under first/ is passed over in favour of the executable one two
    // levels down.
    assertEquals(tool, all.locate("plain-tool"));
    Path sh = all.locate("sh");
    assertTrue(sh.isAbsolute() && Files.isExecutable(sh) && sh.endsWith("sh"), String.valueOf(sh));

    assertNull(all.locate("no-such-tool-anywhere"));
    // The relative form "second/nested/plain-tool" is not resolved against the tree.
    assertNull(new ExecutableLocatorConcrete().locate(dir.relativize(tool).toString()));
    // An existing directory is not returned as an executable.
    assertNull(all.locate(dir.resolve("second").toString()));
  }

  @Test
  void skipsAMatchThatIsNotExecutable() throws IOException{
    file("only/plain-tool", "rw-r--r--");
    assertNull(new ExecutableLocatorDirectory(dir.toString()).locate("plain-tool"));
  }
}
