/*
 * Chains three locators and returns the first non-null hit: an absolute path checked directly,
 * then a recursive search of the given directory, then the PATH entries.
 */
package org.privovo.lib.utils.file.loc;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ExecutableLocatorAll implements ExecutableLocator{

  private List<ExecutableLocator> locators = new ArrayList<>();

  public ExecutableLocatorAll(String searchDirectory){
    locators.add(new ExecutableLocatorConcrete());
    locators.add(new ExecutableLocatorDirectory(searchDirectory));
    locators.add(new ExecutableLocatorSystemPath());
  }

  /**
   * Returns null only when all three locators return null.
   */
  @Override
  public Path locate(String filenameOrFQAP){
    for(ExecutableLocator loc: locators){
      Path result = loc.locate(filenameOrFQAP);
      if(result != null){
        return result;
      }
    }
    return null;
  }
}
