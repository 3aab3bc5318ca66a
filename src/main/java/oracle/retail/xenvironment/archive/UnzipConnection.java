package oracle.retail.xenvironment.archive;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An {@code ArchiveConnection} to extract files from a ZIP file.
 */
public class UnzipConnection
    implements ArchiveConnection {

  private final ZipFile _zipFile;

  private final Enumeration<? extends ZipEntry> _entries;

  /**
   * @param argFile the ZIP file
   * @throws IOException if the file cannot be opened as a ZIP file
   */
  public UnzipConnection(File argFile)
      throws IOException {
    _zipFile = new ZipFile(argFile);
    _entries = _zipFile.entries();
  }

  @Override
  public void close()
      throws IOException {
    _zipFile.close();
  }

  @Override
  public boolean hasMoreElements() {
    return _entries.hasMoreElements();
  }

  @Override
  public ArchiveEntry nextElement() {
    return new ZipArchiveEntry(_zipFile, _entries.nextElement());
  }
}
