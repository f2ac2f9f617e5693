/*
 * Static helpers for start-up configuration: they copy key=value command-line arguments and
 * properties files into system properties, seed a file from a supplied stream, and check or create
 * directories. argsToSystemProps and readSystemProperties both write into the JVM-wide system
 * properties, so the order of calls decides which source wins. A value set earlier blocks argument
 * values, and it blocks file values unless overwriting is requested.
 */
package org.privovo.lib.utils.cfg;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Configurator{

  /**
   * The key runs up to the first '=' and the value is the rest, and both must be non-empty, so
   * "a=b=c" gives key "a" and value "b=c", while "a=" or "=b" is ignored.
   */
  private static final Pattern PATTERN_CMDARG = Pattern.compile("([^=]+)=(.+)");

  public static void argsToSystemProps(String[] args){
    if(args != null){
      for(String arg: args){
        Matcher m = PATTERN_CMDARG.matcher(arg);
        // An existing system property wins, so a JVM option -Da=x is not replaced by the argument
        // a=y.
        if(m.matches() && System.getProperty(m.group(1)) == null){
          System.setProperty(m.group(1), m.group(2));
        }
      }
    }
  }

  public static void readSystemPropertiesFromClasspath(String path, boolean overwriteExistingSystemProperty, boolean setWhenInEnvironment)
      throws IOException{
    readSystemProperties(Configurator.class.getResourceAsStream(path), StandardCharsets.UTF_8, overwriteExistingSystemProperty, setWhenInEnvironment);
  }

  /**
   * The stream opened here is closed by the try-with-resources in readSystemProperties.
   */
  public static void readSystemPropertiesFromPath(Path path, boolean overwriteExistingSystemProperty, boolean setWhenInEnvironment)
      throws IOException{
    readSystemProperties(Files.newInputStream(path), StandardCharsets.UTF_8, overwriteExistingSystemProperty, setWhenInEnvironment);
  }

  public static void readSystemProperties(InputStream in, Charset cs, boolean overwriteExistingSystemProperty, boolean setWhenInEnvironment)
      throws IOException{
    try(Reader reader = new InputStreamReader(in, cs)){
      Properties props = new Properties();
      props.load(reader);
      props.forEach((key, value) -> {
        // If both flags are false, a key is set only when it is neither a system property nor an
        // environment variable of the same name.
        if((overwriteExistingSystemProperty || System.getProperty(key.toString()) == null)
            && (setWhenInEnvironment || System.getenv(key.toString()) == null)){
          System.setProperty(key.toString(), value.toString());
        }
      });
    }
  }

  /**
   * If the path already exists, this returns false without calling the supplier. Otherwise it
   * copies the supplied stream into a new file and returns true.
   */
  public static boolean createFileIfNotExisting(Path path, Supplier<InputStream> supplierSource) throws IOException{
    if(Files.exists(path)){
      return false;
    }
    try(InputStream is = supplierSource.get()){
      Files.copy(is, path);
    }
    return true;
  }

  public static Path resolveDirectory(String inSystemProperty){
    String propDir = System.getProperty(inSystemProperty);
    if(propDir == null || propDir.isEmpty())
      throw new IllegalArgumentException(String.format("No directory specified. Start with -D%s=/path/to/data.", inSystemProperty));
    Path path = Paths.get(propDir);
    if(!Files.exists(path))
      throw new IllegalArgumentException(String.format("Directory doesn't exist: %s.", propDir));
    if(!Files.isDirectory(path))
      throw new IllegalArgumentException(String.format("Directory isn't a directory: %s.", propDir));
    // The directory must be readable, writable and executable, which for a directory means it can
    // be traversed.
    if(!Files.isReadable(path) || !Files.isWritable(path) || !Files.isExecutable(path))
      throw new IllegalArgumentException(String.format("Directory has insufficient permissions: %s.", propDir));
    return path;
  }

  /**
   * Unlike resolveDirectory, a null or empty path falls back to defaultPath, and a missing
   * directory is created together with its parents. A non-directory raises IOException, while
   * missing permissions raise IllegalArgumentException.
   */
  public static Path resolveCheckCreateDirectory(String absolutePath, Path defaultPath) throws IOException{
    Path result = absolutePath == null || absolutePath.isEmpty() ? defaultPath : Paths.get(absolutePath);
    if(!Files.exists(result)){
      Files.createDirectories(result);
    }
    if(!Files.isDirectory(result)){
      throw new IOException(String.format("Directory isn't a directory: %s.", result));
    }
    if(!Files.isReadable(result) || !Files.isWritable(result) || !Files.isExecutable(result)){
      throw new IllegalArgumentException(String.format("Directory has insufficient permissions: %s.", result));
    }
    return result;
  }

  /**
   * Starts from the code source location of the class, a jar file or a class directory, and climbs
   * depth parent levels. Depth 0 returns that location itself, and depth 1 on /opt/app/lib/app.jar
   * gives /opt/app/lib.
   */
  public static Path resolveApplicationDirectory(Class<?> clazz, int depth) throws IOException{
    URL locationJarUrl = clazz.getProtectionDomain().getCodeSource().getLocation();
    URI locationJarUri = null;
    try{
      locationJarUri = locationJarUrl.toURI();
    }catch(URISyntaxException e){
      throw new IOException("Cannot locate execution dir. " + e.getMessage(), e);
    }
    Path result = Paths.get(locationJarUri);
    for(int i = 0; i < depth; i++){
      result = result.getParent();
    }
    return result;
  }

}
