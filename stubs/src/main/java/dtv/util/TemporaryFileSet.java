// Stand-in for the maker's class of this name, which cannot be had: write to a temp file, then move it to the final name.
package dtv.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * A final file and a temp file beside it. Write the temp file, then call {@link #moveToFinalName()}; on
 * {@link #close()} a temp file that was not moved is deleted.
 */
public class TemporaryFileSet implements AutoCloseable {
  private final File _finalFile;
  private final File _tempFile;
  private boolean _moved;

  public TemporaryFileSet(String argFinalFile) {
    this(new File(argFinalFile));
  }

  /** Parent directories of the final file are created. */
  public TemporaryFileSet(File argFinalFile) {
    _finalFile = argFinalFile.getAbsoluteFile();
    _finalFile.getParentFile().mkdirs();
    _tempFile = new File(_finalFile.getParentFile(), "." + _finalFile.getName() + "." + UUID.randomUUID() + ".tmp");
  }

  public File getTempFile() {
    return _tempFile;
  }

  public File getFinalFile() {
    return _finalFile;
  }

  /** Moves the temp file over the final file (replacing it). */
  public void moveToFinalName() throws IOException {
    NioFileUtils.move(_tempFile, _finalFile);
    _moved = true;
  }

  /** Deletes the temp file unless it was moved. */
  @Override
  public void close() {
    if (!_moved) {
      try {
        Files.deleteIfExists(_tempFile.toPath());
      }
      catch (IOException ex) {
        _tempFile.deleteOnExit();
      }
    }
  }
}
