package oracle.retail.xenvironment.atoms.archive;

import dtv.util.net.download.SetOfHashes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;

/**
 * Compresses the contents of a directory into a single tar file. The resulting file is gzip
 * compressed by default.
 *
 * For detailed configuration information, see {@link AbstractArchive}.
 *
 * <table>
 * <tr>
 * <th>Parameter</th>
 * <th>M/O</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>gzip</td>
 * <td>O</td>
 * <td><b>Description</b>: Indicates whether the output should be gzipped.<br>
 * <b>Value</b>: Defaults to true.</td>
 * </tr>
 * </table>
 *
 * <b>Pre-requisites:</b> No particular pre-requisite apply to this action.
 * <p>
 */
public class TarGzip extends AbstractArchive<TarOutputStream> {

 /**
  * Defaults to true; see shouldGzip.
  */
 public static final String GZIP = "gzip";

 @Override
 protected void addEntry(final TarOutputStream argOutputStream, final long argFileLength, final String argRelativePath)
       throws IOException {
  final TarEntry te = new TarEntry(argRelativePath);
  // The tar header records this size, so exactly this many bytes must be written before
  // closeEntry.
  te.setSize(argFileLength);
  argOutputStream.putNextEntry(te);
 }


 @Override
 protected void closeEntry(final TarOutputStream tos) throws IOException {
  tos.closeEntry();
 }


 @Override
 protected TarOutputStream openStream(final File argTemporaryArchive, final SetOfHashes argHashes) throws IOException {

  // Hashing wraps the file stream, so the hashes cover the bytes on disk, which are compressed
  // when gzip is on.
  OutputStream os = argHashes.wrap(new FileOutputStream(argTemporaryArchive));
  if (shouldGzip()) {
   os = new GZIPOutputStream(os);
  }

  final TarOutputStream tos = new TarOutputStream(os);
  // POSIX mode lets entry paths longer than the 100-character tar name field be stored.
  tos.setLongFileMode(TarOutputStream.LONGFILE_POSIX);
  return tos;
 }


 private boolean shouldGzip() {
  return config().bool(GZIP, () -> true);
 }
}
