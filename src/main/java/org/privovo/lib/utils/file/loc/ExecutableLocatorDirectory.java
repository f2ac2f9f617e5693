/*
 * Locates an executable by its bare file name by walking the configured directory tree, after
 * first accepting an absolute path directly. The inner SearchFileTreeWalker compares the name of
 * each visited file and checks matches with validateExecutable. It stops the walk at the first
 * valid match, and its result is read back after walkFileTree returns.
 */
package org.privovo.lib.utils.file.loc;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Recursive search in a given directory for the given filename.
 */
public class ExecutableLocatorDirectory extends ExecutableLocatorAbstract{

  private String directory;

  public ExecutableLocatorDirectory(String directory){
    this.directory = directory;
  }

  @Override
  public Path locate(String filenameOrFQAP){
    l.debug("Locating executable {} recursive in directory {}.", filenameOrFQAP, directory);
    Path absoluteResult = checkAbsolute(filenameOrFQAP);
    if(absoluteResult != null){
      return absoluteResult;
    }
    if(directory == null || directory.isEmpty() || filenameOrFQAP == null || filenameOrFQAP.isEmpty()){
      return null;
    }
    Path p = Paths.get(directory);
    // This only logs. The walk still runs, a missing start directory reaches visitFileFailed,
    // which rethrows, and the catch below then returns null.
    if(!Files.exists(p) || !Files.isDirectory(p)){
      l.debug("Directory not existing or not a directory: {}.", directory);
    }
    try{
      SearchFileTreeWalker searchFileTreeWalker = new SearchFileTreeWalker(filenameOrFQAP);
      Files.walkFileTree(p, searchFileTreeWalker);
      return searchFileTreeWalker.getResult();
    }catch(IOException e){
      l.debug("Recursive executable search failed. {}: {}", e.getClass().getName(), e.getMessage());
      return null;
    }
  }

  private class SearchFileTreeWalker extends SimpleFileVisitor<Path>{

    private String filename;

    private Path result;

    public SearchFileTreeWalker(String filename){
      this.filename = filename;
    }

    public Path getResult(){
      return result;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException{
      // Unreadable entries are skipped. Other failures are rethrown by SimpleFileVisitor and end
      // the search with null.
      if(exc instanceof AccessDeniedException){
        // skip unreadable entries and keep searching
        return FileVisitResult.CONTINUE;
      }
      return super.visitFileFailed(file, exc);
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException{
      // Only the last name element is compared, so a relative input such as "bin/tool" never
      // matches. A matching file that is not executable leaves result null and the walk goes on,
      // so a later match in the tree can still win.
      if(filename.equals(file.getFileName().toString())){
        result = validateExecutable(file);
        if(result != null){
          return FileVisitResult.TERMINATE;
        }
      }
      return FileVisitResult.CONTINUE;
    }

  }
}
