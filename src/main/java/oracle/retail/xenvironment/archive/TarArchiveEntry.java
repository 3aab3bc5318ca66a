package oracle.retail.xenvironment.archive;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

/**
 * An {@code ArchiveEntry} for the current entry of a {@link TarInputStream}.
 */
public class TarArchiveEntry
    implements ArchiveEntry {

  private final TarInputStream _inputStream;

  private final TarEntry _entry;

  /**
   * @param argInputStream the TAR stream positioned at the entry
   * @param argEntry the entry
   */
  public TarArchiveEntry(TarInputStream argInputStream,
                         TarEntry argEntry) {
    _inputStream = argInputStream;
    _entry = argEntry;
  }

  @Override
  public void copyEntryContents(OutputStream argOut)
      throws IOException {
    _inputStream.copyEntryContents(argOut);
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
