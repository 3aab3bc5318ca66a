package oracle.retail.xenvironment.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

/**
 * An {@code ArchiveConnection} to extract files from a TAR file.
 */
public class UntarConnection
    implements ArchiveConnection {

  private final TarInputStream _thisInputStream;

  /**
   * Second stream over the same file, kept one entry ahead of _thisInputStream so hasMoreElements
   * can answer without using up the entry the caller reads next.
   */
  private final TarInputStream _nextInputStream;

  /**
   * Entry the next call to nextElement will return; null once the look-ahead stream is used up.
   */
  private TarEntry _nextEntry;

  /**
   * Creates an {@code UntarConnection} around an existing TAR {@code File}. The archive may optionally be
   * GZIP-compressed.
   * 
   * @param argFile the TAR file
   * @param argGzip {@code true} if the TAR file is gzip-compressed otherwise, {@code false}
   * @throws IOException if an I/O error occurs opening the file
   */
  public UntarConnection(File argFile,
                         boolean argGzip)
      throws IOException {
    FileInputStream thisFile = null;
    FileInputStream nextFile = null;
    try {
      thisFile = new FileInputStream(argFile);
      nextFile = new FileInputStream(argFile);
      if (argGzip) {
        _thisInputStream = new TarInputStream(new GZIPInputStream(thisFile));
        _nextInputStream = new TarInputStream(new GZIPInputStream(nextFile));
      } else {
        _thisInputStream = new TarInputStream(thisFile);
        _nextInputStream = new TarInputStream(nextFile);
      }
      // Primes the look-ahead so an empty archive reports no elements at once.
      _nextEntry = _nextInputStream.getNextEntry();
    } catch (IOException | RuntimeException ex) {
      IOUtils.closeQuietly(thisFile);
      IOUtils.closeQuietly(nextFile);
      throw ex;
    }
  }

  @Override
  public void close()
      throws IOException {
    // A failure closing the first stream is held back so the second stream still gets closed.
    IOException ex = null;
    if (_thisInputStream != null) {
      try {
        _thisInputStream.close();
      } catch (IOException e) {
        ex = e;
      }
    }
    if (_nextInputStream != null) {
      _nextInputStream.close();
    }
    if (ex != null) {
      throw ex;
    }
  }

  @Override
  public boolean hasMoreElements()
      throws IOException {
    return _nextEntry != null;
  }

  @Override
  public ArchiveEntry nextElement()
      throws IOException {

    /*
     * Use the second input stream to look ahead and determine if there are additional elements to process.
     */
    TarArchiveEntry returnEntry = new TarArchiveEntry(_thisInputStream, _thisInputStream.getNextEntry());
    // Both streams must advance exactly once per element to stay one entry apart.
    _nextEntry = _nextInputStream.getNextEntry();

    return returnEntry;
  }

}
