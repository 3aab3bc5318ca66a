package oracle.retail.xenvironment.atoms.archive;

import dtv.util.TemporaryFileSet;
import dtv.util.net.download.SetOfHashes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * An utility class to compress a file.
 *
 * For detailed configuration information, see the {@link AbstractCompressDecompress} class.
 *
 * <table>
 * <tr>
 * <th>Parameter</th>
 * <th>M/O</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>file</td>
 * <td>M</td>
 * <td><b>Description</b>: File to compress.<br>
 * <b>Value</b>: The name of the source file.<br>
 * </tr>
 * <tr>
 * <td>archive</td>
 * <td>O</td>
 * <td><b>Description</b>: The name of the compressed output file.<br>
 * <b>Value</b>: The name of the archive file. Defaults to the source file name with ".gz" appended.<br>
 * </tr>
 * <tr>
 * <td>delete_after_compression</td>
 * <td>O</td>
 * <td><b>Description</b>: Indicates if the source file is be deleted after compression.<br>
 * <b>Value</b>: True or False<br>
 * </tr>
 * </table>
 *
 * <b>Pre-requisites:</b> No particular pre-requisite apply to this action.
 * <p>
 */
public class Compress extends AbstractCompressDecompress {

 public static final String DELETE_AFTER_COMPRESSION = "delete_after_compression";

 @Override
 protected String getInputFileName() {
  return config().get("file");
 }


 @Override
 protected InputStream getInputStream() throws IOException {
  return new FileInputStream(getInputFile());
 }


 @Override
 protected String getOutputFileName() {
  // Default output name, e.g. "data.txt" gives "data.txt.gz".
  return config().get("archive", () -> getInputFileName() + ".gz");
 }


 @Override
 protected OutputStream getOutputStream(final TemporaryFileSet argFile, final SetOfHashes argHashes) throws IOException {

  // Output goes to the temporary file. Hashing wraps the raw file stream, so the hashes cover the
  // compressed bytes.
  final OutputStream fos = new FileOutputStream(argFile.getTempFile());
  final OutputStream hashingOutput = argHashes.wrap(fos);
  try {
   // The GZIPOutputStream constructor writes the gzip header and can throw. The wrapped streams
   // are then closed before the exception is rethrown, so the temporary file is not left open.
   return new GZIPOutputStream(hashingOutput);
  } catch (IOException e) {

   if (fos != null) {
    fos.close();
   }

   if (hashingOutput != null) {
    hashingOutput.close();
   }

   throw e;
  }
 }


 @Override
 protected StatusTracker makeStatusTracker(final File argSrc, final TemporaryFileSet argDest) throws IOException {
  return new CompressStatusTracker(argSrc.length(), argDest.getFinalFile());
 }


 @Override
 protected boolean shouldDeleteAfterProcessing() {
  return config().bool(DELETE_AFTER_COMPRESSION);
 }


 private static class CompressStatusTracker extends StatusTracker {

  private final File _dest;

  CompressStatusTracker(final long argUncompressedSize, final File argDest) {

   super(argUncompressedSize);
   _dest = argDest;
  }

  @Override
  protected CharSequence getMessage() {

   final long compressedSize = _dest.length();
   final float uncompressedSize = uncompressedSize();
   // Integer division truncates, e.g. 1999 gives 1.
   final long elapsed = elapsed() / 1000L;
   // Float division, e.g. 250 compressed of 1000 uncompressed gives 25.0. A zero-byte source gives
   // a non-finite ratio.
   final float compressionRatio = (compressedSize / uncompressedSize * 100.0f);
   final long bytesPerSecond = calculateBytesPerSecond(totalBytesRead());

   return "File compressed successfully: " + normalizedName(_dest)
           + "\n  Compressed size (bytes): " + Long.toString(compressedSize)
           + "\n  Uncompressed size (bytes): " + Float.toString(uncompressedSize)
           + "\n  Compression time: " + Long.toString(elapsed)
           + "\n  Compression ratio: " + Float.toString(compressionRatio) + "%"
           + "\n  File processing rate: " + Long.toString(bytesPerSecond);
  }

 }
}
