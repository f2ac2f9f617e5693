package org.privovo.lib.utils.cfg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * Simple build helper class.
 * Read build properties and maybe a build style welcome text.
 */
public class Build{

  /**
   * Classpath location of the welcome text.
   */
  public static final String FILE_TXT = "/x-build.txt";

  /**
   * Classpath location of the build properties.
   */
  public static final String FILE_PROPS = "/x-build.properties";

  public static final String PROP_VERSION = "build.version";

  public static final String PROP_DATE = "build.date";

  /**
   * Where to read a welcome text from.
   */
  private String classpathFileTxt;

  /**
   * Build date from properties.
   */
  private long date = 0;

  /**
   * Version from build time from properties.
   */
  private String version = "unknown";

  /**
   * Reads the default classpath resources FILE_TXT and FILE_PROPS.
   */
  public Build(){
    this(FILE_TXT, FILE_PROPS);
  }

  /**
   * Properties are read here, not lazily, and a missing resource, an IOException or a missing or
   * malformed date becomes IllegalArgumentException, so construction fails instead of keeping the
   * defaults. A missing version stays "unknown". The date must be ISO-8601 instant text in
   * UTC with a trailing Z; it is stored as epoch milliseconds.
   */
  public Build(String classpathFileTxt, String classpathFileProps){
    this.classpathFileTxt = classpathFileTxt;
    try(InputStream is = getClass().getResourceAsStream(classpathFileProps)){
      Properties props = new Properties();
      props.load(is);
      version = props.getProperty(PROP_VERSION, version);
      TemporalAccessor ta = DateTimeFormatter.ISO_INSTANT.parse(props.getProperty(PROP_DATE));
      date = Instant.from(ta).toEpochMilli();
    }catch(IOException | RuntimeException e){
      throw new IllegalArgumentException("Cannot load build properties: " + classpathFileProps + ". " + e.getMessage(), e);
    }
  }

  /**
   * Each line is passed on in file order. A missing resource or a read error produces no lines and
   * no exception.
   */
  public void welcome(Consumer<String> lineConsumer){
    InputStream is = getClass().getResourceAsStream(classpathFileTxt);
    if(is != null){
      try(BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))){
        br.lines().forEach(lineConsumer);
      }catch(IOException | UncheckedIOException e){
        // welcome text is optional, read errors are ignored
      }
    }
  }

  /**
   * Build date from properties.
   *
   * @return epoch milliseconds.
   */
  public long date(){
    return date;
  }

  /**
   * Version from build.
   *
   * @return version excerpt from build.
   */
  public String version(){
    return version;
  }

}
