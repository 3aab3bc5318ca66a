// Stand-in for the maker's class of this name, which cannot be had: looks users up in a passwds file, rereading it when it changes.
package oracle.retail.xstore.passwd.jaas.impl;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.retail.xstore.passwd.IUserDetails;
import oracle.retail.xstore.passwd.PasswordFile;

/**
 * Gives the entries of the passwds file named by option {@code passwdsPath}. Parsed files are shared in a cache of
 * at most {@code cacheSize} files and reread when their time or size changes.
 */
public class PropertiesFileUserPasswordProvider {

  public static final String OPT_PASSWDS_PATH = "passwdsPath";
  public static final String OPT_CACHE_SIZE = "cacheSize";
  public static final String DEFAULT_PASSWDS_PATH = "passwds";

  private static final Map<String, Loaded> CACHE = new LinkedHashMap<>(16, 0.75f, true);
  private static int _cacheSize = 50;

  private File _file = new File(DEFAULT_PASSWDS_PATH);

  public void initialize(Map<String, ?> argOptions) {
    Object path = argOptions.get(OPT_PASSWDS_PATH);
    if (path != null) {
      _file = new File(path.toString());
    }
    Object size = argOptions.get(OPT_CACHE_SIZE);
    if (size != null) {
      synchronized (CACHE) {
        _cacheSize = Math.max(1, Integer.parseInt(size.toString().trim()));
      }
    }
  }

  /** @return the entry of the login id, or null */
  public IUserDetails getUserPassword(String argUser) {
    return getPasswordFile().get(argUser);
  }

  /** @return the entry of the employee id, or null */
  public IUserDetails getUserPasswordByEmployeeId(String argEmployeeId) {
    return getPasswordFile().getByEmployeeId(argEmployeeId);
  }

  /**
   * @return the parsed passwds file
   * @throws UncheckedIOException when it cannot be read
   */
  protected PasswordFile getPasswordFile() {
    File file = _file.getAbsoluteFile();
    String key = file.getPath();
    long stamp = file.lastModified();
    long length = file.length();
    synchronized (CACHE) {
      Loaded l = CACHE.get(key);
      if (l != null && l._stamp == stamp && l._length == length) {
        return l._file;
      }
    }
    try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      Loaded l = new Loaded(PasswordFile.load(r), stamp, length);
      synchronized (CACHE) {
        CACHE.put(key, l);
        while (CACHE.size() > _cacheSize) {
          CACHE.remove(CACHE.keySet().iterator().next());
        }
      }
      return l._file;
    }
    catch (IOException ex) {
      throw new UncheckedIOException("Cannot read password file " + file, ex);
    }
  }

  private static final class Loaded {
    final PasswordFile _file;
    final long _stamp;
    final long _length;

    Loaded(PasswordFile argFile, long argStamp, long argLength) {
      _file = argFile;
      _stamp = argStamp;
      _length = argLength;
    }
  }
}
