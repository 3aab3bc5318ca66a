// Stand-in for the maker's class of this name, which cannot be had: reads zip files (java.util.zip).
package dtv.util.zip;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/** Zip helpers. */
public final class Zip {
  private Zip() {}

  /** True when the file opens as a zip. */
  public static boolean isZipFile(File argFile) {
    if (!argFile.isFile()) {
      return false;
    }
    try (ZipFile z = new ZipFile(argFile)) {
      return true;
    }
    catch (IOException ex) {
      return false;
    }
  }

  /** True when the zip has an entry of that name, at its root or in any folder. */
  public static boolean containsFile(File argZip, CharSequence argName) throws IOException, ZipException {
    String name = argName.toString();
    try (ZipFile z = new ZipFile(argZip)) {
      Enumeration<? extends ZipEntry> en = z.entries();
      while (en.hasMoreElements()) {
        String n = en.nextElement().getName();
        if (n.equals(name) || n.endsWith("/" + name)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Writes one entry's content to the stream; nothing when the zip has no such entry. */
  public static void unzip(File argZip, String argEntry, OutputStream argOut) throws IOException {
    try (ZipFile z = new ZipFile(argZip)) {
      ZipEntry e = z.getEntry(argEntry);
      if (e != null && !e.isDirectory()) {
        try (InputStream in = z.getInputStream(e)) {
          in.transferTo(argOut);
        }
      }
    }
  }

  /** Extracts every entry under the directory (created when missing); entries escaping it fail. */
  public static void unzip(File argZip, File argDir) throws IOException {
    Path root = argDir.toPath().toAbsolutePath().normalize();
    Files.createDirectories(root);
    try (ZipFile z = new ZipFile(argZip)) {
      Enumeration<? extends ZipEntry> en = z.entries();
      while (en.hasMoreElements()) {
        ZipEntry e = en.nextElement();
        Path target = root.resolve(e.getName()).normalize();
        if (!target.startsWith(root)) {
          throw new ZipException("Entry outside the target directory: " + e.getName());
        }
        if (e.isDirectory()) {
          Files.createDirectories(target);
          continue;
        }
        Files.createDirectories(target.getParent());
        try (InputStream in = z.getInputStream(e)) {
          Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
        if (e.getTime() > 0) {
          target.toFile().setLastModified(e.getTime());
        }
      }
    }
  }
}
