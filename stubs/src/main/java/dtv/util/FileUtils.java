// Stand-in for the maker's class of this name, which cannot be had: file listing, reading, writing, hashing, moving.
package dtv.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** File helpers. Text is read and written as UTF-8. */
public final class FileUtils {
  private static final Logger LOG = LogManager.getLogger(FileUtils.class);
  /** A {@code \\uXXXX} escape not itself escaped by a backslash. */
  private static final Pattern ESCAPE = Pattern.compile("(?<!\\\\)((?:\\\\\\\\)*)\\\\u([0-9a-fA-F]{4})");

  private FileUtils() {}

  /**
   * The entries of a directory whose whole name matches the regex (compiled with the {@link Pattern} flags), sorted
   * by name. Empty when nothing matches; null when the directory cannot be listed (missing or not a directory).
   */
  public static File[] getFileList(File argDir, String argRegex, int argFlags) {
    Pattern p = Pattern.compile(argRegex, argFlags);
    File[] files = argDir == null ? null : argDir.listFiles(f -> p.matcher(f.getName()).matches());
    if (files != null) {
      Arrays.sort(files, Comparator.comparing(File::getName));
    }
    return files;
  }

  public static boolean exists(File argFile) {
    return argFile != null && argFile.exists();
  }

  /** Creates the directory and its parents. */
  public static boolean makeDir(File argDir) {
    return argDir.isDirectory() || argDir.mkdirs();
  }

  /** Makes sure the directory exists. */
  public static void ensureFileExists(File argDir) {
    makeDir(argDir);
  }

  /** Makes sure the directory exists. */
  public static void buildDirectoryAsNeeded(File argDir) {
    makeDir(argDir);
  }

  private static void makeParent(File argFile) {
    File parent = argFile.getAbsoluteFile().getParentFile();
    if (parent != null) {
      makeDir(parent);
    }
  }

  /** Writes the text (UTF-8), replacing the file and creating parent directories. */
  public static void writeFile(File argFile, String argText) throws IOException {
    makeParent(argFile);
    Files.write(argFile.toPath(), argText.getBytes(StandardCharsets.UTF_8));
  }

  public static void writeFile(String argFile, String argText) throws IOException {
    writeFile(new File(argFile), argText);
  }

  /** A buffered stream replacing the file; parent directories are created. */
  public static OutputStream getOutputStream(File argFile) throws IOException {
    makeParent(argFile);
    return new BufferedOutputStream(Files.newOutputStream(argFile.toPath()));
  }

  /** A buffered stream of the file; FileNotFoundException when missing. */
  public static InputStream getInputStream(File argFile) throws IOException {
    if (!argFile.isFile()) {
      throw new FileNotFoundException(argFile.getPath());
    }
    return new BufferedInputStream(Files.newInputStream(argFile.toPath()));
  }

  public static BufferedReader getFileReader(File argFile) throws IOException {
    return new BufferedReader(new InputStreamReader(getInputStream(argFile), StandardCharsets.UTF_8));
  }

  /** Reads a file, or when there is no such file a resource of that name on the class path. */
  public static BufferedReader getFileReader(String argName) throws IOException {
    URL url = getURL(argName);
    if (url == null) {
      throw new FileNotFoundException(argName);
    }
    return new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
  }

  public static Writer getFileWriter(File argFile) throws IOException {
    return new BufferedWriter(new OutputStreamWriter(getOutputStream(argFile), StandardCharsets.UTF_8));
  }

  public static Writer getFileWriter(String argFile) throws IOException {
    return getFileWriter(new File(argFile));
  }

  /** The URL of a file, or else of a class path resource of that name; null when neither exists. */
  public static URL getURL(String argName) {
    File f = new File(argName);
    if (f.isFile()) {
      try {
        return f.toURI().toURL();
      }
      catch (MalformedURLException ex) {
        throw new IllegalArgumentException(argName, ex);
      }
    }
    String res = argName.replace('\\', '/');
    return FileUtils.class.getClassLoader().getResource(res.startsWith("/") ? res.substring(1) : res);
  }

  public static String loadFile(File argFile) throws IOException {
    return new String(Files.readAllBytes(argFile.toPath()), StandardCharsets.UTF_8);
  }

  /** The text of a file, or else of a class path resource of that name. */
  public static String loadFile(String argName) throws IOException {
    URL url = getURL(argName);
    if (url == null) {
      throw new FileNotFoundException(argName);
    }
    try (InputStream in = url.openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** The text after the last dot of the name, or "" when there is none. */
  public static String getExtension(String argName) {
    String name = new File(argName).getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  /** Copies a file, replacing the target; FileNotFoundException when the source is missing. */
  public static void copyFile(File argSource, File argTarget) throws IOException {
    if (!argSource.isFile()) {
      throw new FileNotFoundException(argSource.getPath());
    }
    makeParent(argTarget);
    Files.copy(argSource.toPath(), argTarget.toPath(), StandardCopyOption.REPLACE_EXISTING,
        StandardCopyOption.COPY_ATTRIBUTES);
  }

  /** Moves a file, replacing the target; a failure is logged and gives false. */
  public static boolean moveFile(File argSource, File argTarget) {
    try {
      NioFileUtils.move(argSource, argTarget);
      return true;
    }
    catch (IOException ex) {
      LOG.error("Cannot move " + argSource + " to " + argTarget, ex);
      return false;
    }
  }

  /** Moves a file into a directory, keeping its name. */
  public static void moveFileToDir(File argFile, File argDir) throws IOException {
    NioFileUtils.move(argFile, new File(argDir, argFile.getName()));
  }

  /** Deletes a file or a whole directory tree; true when nothing is left. */
  public static boolean deleteTree(File argFile) {
    File[] children = argFile.isDirectory() ? argFile.listFiles() : null;
    if (children != null && !Files.isSymbolicLink(argFile.toPath())) {
      for (File child : children) {
        deleteTree(child);
      }
    }
    return argFile.delete() || !argFile.exists();
  }

  /** Deletes a file or tree; when something is left (e.g. a file still open), waits the delay and tries again. */
  public static boolean deleteFileWithDelay(File argFile, TimeUnit argUnit, long argDelay) {
    if (deleteTree(argFile)) {
      return true;
    }
    try {
      argUnit.sleep(argDelay);
    }
    catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
    boolean deleted = deleteTree(argFile);
    if (!deleted) {
      LOG.warn("Cannot delete {}", argFile);
    }
    return deleted;
  }

  public static String calculateMd5(File argFile) throws IOException {
    return hash(argFile, "MD5");
  }

  public static String calculateSHA1(File argFile) throws IOException {
    return hash(argFile, "SHA-1");
  }

  public static String calculateSha512(File argFile) throws IOException {
    return hash(argFile, "SHA-512");
  }

  /** Lower-case hex digest of the file. */
  private static String hash(File argFile, String argAlgorithm) throws IOException {
    MessageDigest md;
    try {
      md = MessageDigest.getInstance(argAlgorithm);
    }
    catch (NoSuchAlgorithmException ex) {
      throw new IOException(ex);
    }
    try (InputStream in = getInputStream(argFile)) {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;) {
        md.update(buf, 0, n);
      }
    }
    StringBuilder sb = new StringBuilder();
    for (byte b : md.digest()) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  /**
   * Rewrites a properties-style file: {@link CharacterEscapeMode#EXPAND} turns non-ASCII characters into
   * {@code \\uXXXX} escapes, {@link CharacterEscapeMode#SHRINK} turns such escapes back into the characters (not surrogates). The file
   * is read as UTF-8 (ISO-8859-1 when it is not valid UTF-8) and written as UTF-8. A missing file is left alone.
   */
  public static void handleEscapeCharacters(File argFile, CharacterEscapeMode argMode) throws IOException {
    if (!argFile.isFile()) {
      return;
    }
    byte[] bytes = Files.readAllBytes(argFile.toPath());
    String text;
    try {
      text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
    }
    catch (CharacterCodingException ex) {
      text = new String(bytes, StandardCharsets.ISO_8859_1);
    }
    StringBuilder sb = new StringBuilder(text.length());
    if (argMode == CharacterEscapeMode.EXPAND) {
      for (char c : text.toCharArray()) {
        sb.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
      }
    }
    else {
      Matcher m = ESCAPE.matcher(text);
      while (m.find()) {
        char c = (char) Integer.parseInt(m.group(2), 16);
        String keep = c < 0x80 || Character.isSurrogate(c) ? m.group() : m.group(1) + c;
        m.appendReplacement(sb, Matcher.quoteReplacement(keep));
      }
      m.appendTail(sb);
    }
    String result = sb.toString();
    if (!result.equals(text)) {
      try (TemporaryFileSet set = new TemporaryFileSet(argFile)) {
        Files.write(set.getTempFile().toPath(), result.getBytes(StandardCharsets.UTF_8));
        set.moveToFinalName();
      }
    }
  }
}
