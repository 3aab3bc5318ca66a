package oracle.retail.xenvironment.archive;

import java.io.Closeable;
import java.io.IOException;

/**
 * A connection to an archive file whose entries are read one after the other.
 */
public interface ArchiveConnection
    extends Closeable {

  /**
   * @return {@code true} if another entry can be read with {@link #nextElement()}
   * @throws IOException if the archive cannot be read
   */
  boolean hasMoreElements()
      throws IOException;

  /**
   * @return the next entry of the archive
   * @throws IOException if the archive cannot be read
   */
  ArchiveEntry nextElement()
      throws IOException;
}
