/*
 * Tests the static helpers of Configurator. These turn key=value arguments into system properties,
 * load property files from a path or the classpath under overwrite and environment flags, resolve
 * or create directories, and create a file from a supplier only when it is absent. After each test
 * clearProperties removes every key a test may set, including PATH and Build's keys, so no
 * property leaks into other tests.
 */
package org.privovo.lib.utils.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfiguratorTest{

  private static final List<String> KEYS = List.of("cfgtest.a", "cfgtest.b", "cfgtest.c", "cfgtest.old", "cfgtest.dir",
      "PATH", Build.PROP_VERSION, Build.PROP_DATE);

  @TempDir
  Path dir;

  @AfterEach
  void clearProperties(){
    KEYS.forEach(System::clearProperty);
  }

  @Test
  void argumentsBecomeSystemPropertiesUnlessSet(){
    System.setProperty("cfgtest.old", "old");
    // Only the first '=' splits, so "x=y" stays the value. An empty value or a missing '=' sets
    // nothing, and an already set property keeps its value.
    Configurator.argsToSystemProps(new String[]{"cfgtest.a=x=y", "cfgtest.b=", "cfgtest.c", "cfgtest.old=new"});
    // A null argument array is accepted and changes nothing.
    Configurator.argsToSystemProps(null);
    assertEquals("x=y", System.getProperty("cfgtest.a"));
    assertNull(System.getProperty("cfgtest.b"));
    assertNull(System.getProperty("cfgtest.c"));
    assertEquals("old", System.getProperty("cfgtest.old"));
  }

  @Test
  void propertiesWithTheOverwriteAndEnvironmentRules() throws IOException{
    System.setProperty("cfgtest.old", "old");
    // Files.writeString writes UTF-8, so reading back "ä" shows the file is decoded as UTF-8.
    Path file = Files.writeString(dir.resolve("a.properties"), "cfgtest.a=ä\ncfgtest.old=file\nPATH=file\n");
    // With both flags false, a new key is set, an existing property is kept and PATH is not taken.
    // With both true, the existing one is overwritten and PATH is set.
    Configurator.readSystemPropertiesFromPath(file, false, false);
    assertEquals("ä", System.getProperty("cfgtest.a"));
    assertEquals("old", System.getProperty("cfgtest.old"));
    assertNull(System.getProperty("PATH"));
    Configurator.readSystemPropertiesFromPath(file, true, true);
    assertEquals("file", System.getProperty("cfgtest.old"));
    assertEquals("file", System.getProperty("PATH"));

    Configurator.readSystemPropertiesFromClasspath(Build.FILE_PROPS, false, false);
    // Loading Build's properties file from the classpath sets the same version that Build reports.
    assertEquals(new Build().version(), System.getProperty(Build.PROP_VERSION));
  }

  @Test
  void directoriesAndFiles() throws IOException{
    String missing = assertThrows(IllegalArgumentException.class, () -> Configurator.resolveDirectory("cfgtest.dir")).getMessage();
    // The message for an unset property names the -D option that would set it.
    assertTrue(missing.contains("-Dcfgtest.dir="), missing);
    System.setProperty("cfgtest.dir", dir.resolve("missing").toString());
    // A missing path and a path that is a file are told apart by the start of the message.
    assertTrue(assertThrows(IllegalArgumentException.class, () -> Configurator.resolveDirectory("cfgtest.dir")).getMessage()
        .startsWith("Directory doesn't exist"));
    Path file = Files.writeString(dir.resolve("file"), "x");
    System.setProperty("cfgtest.dir", file.toString());
    assertTrue(assertThrows(IllegalArgumentException.class, () -> Configurator.resolveDirectory("cfgtest.dir")).getMessage()
        .startsWith("Directory isn't a directory"));
    System.setProperty("cfgtest.dir", dir.toString());
    assertEquals(dir, Configurator.resolveDirectory("cfgtest.dir"));

    Path nested = dir.resolve("a/b");
    // Nested directories are created and returned. An empty string falls back to the default,
    // which is created as well.
    assertEquals(nested, Configurator.resolveCheckCreateDirectory(nested.toString(), dir.resolve("default")));
    assertTrue(Files.isDirectory(nested));
    assertEquals(dir.resolve("default"), Configurator.resolveCheckCreateDirectory("", dir.resolve("default")));
    assertTrue(Files.isDirectory(dir.resolve("default")));
    // A path that is an existing regular file fails with IOException.
    assertThrows(IOException.class, () -> Configurator.resolveCheckCreateDirectory(file.toString(), dir));

    Path created = dir.resolve("created");
    // true means the file was created from the supplier's bytes. For an existing file the result
    // is false and the supplier is never called, or the AssertionError would fail the test.
    assertTrue(Configurator.createFileIfNotExisting(created, () -> new ByteArrayInputStream(new byte[]{1, 2})));
    assertFalse(Configurator.createFileIfNotExisting(created, () -> {
      throw new AssertionError("supplier called for an existing file");
    }));
    // The two bytes from the first call are still there.
    assertEquals(2, Files.size(created));
  }
}
