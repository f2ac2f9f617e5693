/*
 * Looks for a file name in each entry of the PATH environment variable, split on the platform path
 * separator, and returns the first executable match. An absolute path is checked directly first.
 */
package org.privovo.lib.utils.file.loc;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ExecutableLocatorSystemPath extends ExecutableLocatorAbstract{

  private static final String ENV_PATH = "PATH";

  @Override
  public Path locate(String filenameOrFQAP){
    l.debug("Locating executable {} in system/os PATH.", filenameOrFQAP);
    Path absoluteResult = checkAbsolute(filenameOrFQAP);
    if(absoluteResult != null){
      return absoluteResult;
    }
    String pathenv = System.getenv(ENV_PATH);
    if(pathenv == null || pathenv.isEmpty()){
      l.debug("Environment Variable " + ENV_PATH + " not specified or empty.");
      l.debug("Searching for file in path failed.");
      return null;
    }
    l.debug("Environment Variable " + ENV_PATH + " found: " + pathenv);
    String[] paths = pathenv.split(File.pathSeparator);
    for(String path: paths){
      // The test is case-sensitive, so an entry containing "system32" is skipped while one
      // containing "System32" is still searched.
      if(path.contains("system32")){
        continue;
      }
      Path p = Paths.get(path, filenameOrFQAP);
      p = validateExecutable(p);
      if(p != null){
        return p;
      }
    }
    return null;
  }
}
