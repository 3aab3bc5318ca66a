package oracle.retail.xenvironment.archive;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An {@code ArchiveEntry} implementation for a ZIP file entry backed by a {@link ZipFile}.
 *
 */
public class ZipArchiveEntry
    implements ArchiveEntry {

  private static final int CHUNK_SIZE = 1024 * 8;

  private final ZipEntry _entry;

  private final ZipFile _file;

  /**
   * Creates a new {@code ZipArchiveEntry} for the specified {@code ZipEntry}.
   *
   * @param argParentFile
   *          the parent {@code ZipFile}
   * @param argZipEntry
   *          the current ZIP entry
   */
  public ZipArchiveEntry(ZipFile argParentFile,
                         ZipEntry argZipEntry) {
    _file = argParentFile;
    _entry = argZipEntry;
  }

  @Override
  public void copyEntryContents(OutputStream argBos)
      throws IOException {

    // A new stream is opened on each call, so an entry can be copied more than once; it is closed
    // here, while argBos stays open for the caller.
    try (InputStream bis = new BufferedInputStream(_file.getInputStream(_entry))) {
      byte[] buffer = new byte[CHUNK_SIZE];
      int length;

      // read may return fewer bytes than the buffer holds, so only length bytes are written.
      while ((length = bis.read(buffer, 0, buffer.length)) != -1) {
        argBos.write(buffer, 0, length);
      }
    }
  }

  @Override
  public String getName() {
    return _entry.getName();
  }

  @Override
  public boolean isDirectory() {
    return _entry.isDirectory();
  }

}
