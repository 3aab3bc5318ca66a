// Stand-in for the maker's class of this name, which cannot be had: moves files with java.nio.
package dtv.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** File moves. */
public final class NioFileUtils {
  private NioFileUtils() {}

  public static void move(File argSource, File argTarget) throws IOException {
    move(argSource.toPath(), argTarget.toPath());
  }

  /** Moves, replacing the target; atomic where the file system allows. Parent directories are created. */
  public static void move(Path argSource, Path argTarget) throws IOException {
    Path parent = argTarget.toAbsolutePath().getParent();
    if (parent != null) {
      Files.createDirectories(parent);
    }
    try {
      Files.move(argSource, argTarget, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
    catch (AtomicMoveNotSupportedException ex) {
      Files.move(argSource, argTarget, StandardCopyOption.REPLACE_EXISTING);
    }
  }

  /** Moves a file into a directory (created when missing), keeping its name; returns the new path. */
  public static Path moveFileToDir(Path argFile, Path argDir, CopyOption... argOptions) throws IOException {
    Files.createDirectories(argDir);
    return Files.move(argFile, argDir.resolve(argFile.getFileName()), argOptions);
  }
}
