package oracle.retail.xenvironment.archive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One entry (file or directory) of an archive read through an {@link ArchiveConnection}.
 */
public interface ArchiveEntry {

  /**
   * Writes the contents of this entry to a stream, which stays open.
   *
   * @param argOut the stream to write to
   * @throws IOException if the entry cannot be read or written
   */
  void copyEntryContents(OutputStream argOut)
      throws IOException;

  /**
   * @return the path of this entry inside the archive
   */
  String getName();

  /**
   * @return {@code true} if this entry is a directory
   */
  boolean isDirectory();
}
