package org.privovo.lib.utils.file.loc;

import java.nio.file.Path;

/**
 * Offer helpers to find executables in the file system.
 */
public interface ExecutableLocator{

  /**
   * Try to find an executable file, depending on the implementation.
   *
   * @param fullyQualifiedPath filename or absolute path.
   * @return absolute executable path or null if none found.
   */
  Path locate(String fullyQualifiedPath);

}
