package org.privovo.lib.utils.file.loc;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for executable finders.
 */
public abstract class ExecutableLocatorAbstract implements ExecutableLocator{

  /**
   * Logger is named after the concrete subclass, because it uses getClass().
   */
  protected Logger l = LogManager.getLogger(getClass());

  /**
   * Check if given path is an executable file.
   *
   * @param p path to check.
   * @return absolute executable path or null.
   */
  protected Path validateExecutable(Path p){
    // Checks run in this order so the debug log names the first reason a path is rejected.
    if(!Files.exists(p)){
      l.debug("File doesn't exist: {}.", p);
      return null;
    }
    if(Files.isDirectory(p)){
      l.debug("File is a directory not a regular file: {}.", p);
      return null;
    }
    if(!Files.isExecutable(p)){
      l.debug("File is not executable: {}.", p);
      return null;
    }
    l.debug("Valid executable found: {}.", p);
    return p.toAbsolutePath();
  }

  /**
   * Check and return absolute path for a full path.
   *
   * @param fullyQualifiedPath path to check.
   * @return absolute executable path or null if not absolute or not executable.
   */
  protected Path checkAbsolute(String fullyQualifiedPath){
    if(fullyQualifiedPath == null || fullyQualifiedPath.isEmpty()){
      return null;
    }
    Path result = Paths.get(fullyQualifiedPath);
    if(result.isAbsolute()){
      return validateExecutable(result);
    }else{
      // filename or relative path? -> useless here.
      return null;
    }
  }

}
