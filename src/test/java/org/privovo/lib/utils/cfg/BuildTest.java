/*
 * Checks that Build reports the version passed in by the build, an epoch-millisecond build date no
 * later than now, and a two-line welcome. A missing welcome resource yields no lines.
 */
package org.privovo.lib.utils.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class BuildTest{

  @Test
  void readsVersionDateAndWelcomeOfTheBuild(){
    // The build hands its version to the tests (surefire configuration in pom.xml).
    String version = System.getProperty("project.version");
    Build build = new Build();
    assertEquals(version, build.version());
    // The date is taken as epoch milliseconds, so it must be positive and not in the future.
    assertTrue(build.date() > 0 && build.date() <= System.currentTimeMillis());
    List<String> lines = new ArrayList<>();
    build.welcome(lines::add);
    assertEquals(List.of("Proofs and algorithms: org.privovo.lib utils",
        "Version " + version + ", built " + Instant.ofEpochMilli(build.date())), lines);

    List<String> none = new ArrayList<>();
    // A missing welcome resource gives no lines and no exception.
    new Build("/no-such-welcome.txt", Build.FILE_PROPS).welcome(none::add);
    assertEquals(List.of(), none);
  }
}
