package oracle.retail.xenvironment.atoms.archive;

import dtv.util.TemporaryFileSet;
import dtv.util.net.download.SetOfHashes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

/**
 * An utility class to decompress a file.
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
 * <td><b>Description</b>: Decompressed output file.<br>
 * <b>Value</b>: The name of the decompressed file.<br>
 * </tr>
 * <tr>
 * <td>archive</td>
 * <td>O</td>
 * <td><b>Description</b>: Archive to decompress.<br>
 * <b>Value</b>: The name and path of the archive to decompress. Defaults to the output file name
 * with ".gz" appended.<br>
 * </tr>
 * <tr>
 * <td>delete_after_decompression</td>
 * <td>O</td>
 * <td><b>Description</b>: Sets whether the source archive should be deleted after decompressing.<br>
 * <b>Value</b>: True or False (defaults to false)<br>
 * </tr>
 * </table>
 *
 * <b>Pre-requisites:</b> No particular pre-requisite apply to this action.
 * <p>
 */
public class Decompress extends AbstractCompressDecompress {

 public static final String DELETE_AFTER_DECOMPRESSION = "delete_after_decompression";

 @Override
 protected String getInputFileName() {
  // Default input name, e.g. "data.txt" gives "data.txt.gz".
  return config().get("archive", () -> getOutputFileName() + ".gz");
 }


 @Override
 protected InputStream getInputStream() throws IOException {
  final InputStream in = new BufferedInputStream(new FileInputStream(getInputFile()));
  try {
   return new GZIPInputStream(in);
  } catch (IOException e) {
   in.close();
   throw e;
  }
 }


 @Override
 protected String getOutputFileName() {
  return config().get("file");
 }


 @Override
 protected OutputStream getOutputStream(final TemporaryFileSet temporaryFile, final SetOfHashes argHashes) throws FileNotFoundException {
  // Hashing wraps the file stream, so the hashes cover the decompressed bytes.
  return new BufferedOutputStream(argHashes.wrap(new FileOutputStream(temporaryFile.getTempFile())), getBytesPerRead());
 }


 @Override
 protected StatusTracker makeStatusTracker(final File argSrc, final TemporaryFileSet argDest) throws IOException {
  // The expected size comes from the gzip trailer, not from decompressing.
  return new DecompressStatusTracker(argSrc, argDest.getFinalFile(), getUncompressedGzipFileSize(argSrc));
 }


 @Override
 protected boolean shouldDeleteAfterProcessing() {
  return config().bool(DELETE_AFTER_DECOMPRESSION);
 }


 @Override
 protected void validateConfigs() throws FileNotFoundException {
  // 'file' is the output name and also the base of the default archive name, so it is checked
  // before the shared validation.
  assertSet("file");
  super.validateConfigs();
 }


 /**
  * The compressed data of a gzip file does not record the length of the original file. However,
  * the original size modulo 2^32 is stored little-endian in the last four bytes of a gzip file, so
  * it is read from there.
  *
  * @throws IOException if the file cannot be read
  */
 private long getUncompressedGzipFileSize(final File argFile) throws IOException {

  try (final RandomAccessFile randomAccessFile = new RandomAccessFile(argFile, "r")) {

   // The last four bytes are read. A file shorter than four bytes makes the seek offset negative,
   // and seek throws IOException.
   randomAccessFile.seek(randomAccessFile.length() - 4);

   final int byte4 = randomAccessFile.read();
   final int byte3 = randomAccessFile.read();
   final int byte2 = randomAccessFile.read();
   final int byte1 = randomAccessFile.read();

   // Bytes are little-endian. For example, trailing bytes 0x10 0x27 0x00 0x00 give 0x2710 = 10000.
   // The long cast keeps a top byte of 0x80 or more positive. Sizes of 4 GiB or more wrap modulo
   // 2^32.
   return ((long) byte1 << 24) | ((byte2 << 16) + (byte3 << 8 ) + byte4);
  }
 }


 private static class DecompressStatusTracker extends StatusTracker {

  private final File _src;
  private final File _dest;

  DecompressStatusTracker(final File argSrc, final File argDest, final long argUncompressedSize) {

   super(argUncompressedSize);
   _src = argSrc;
   _dest = argDest;
  }

  @Override
  protected CharSequence getMessage() {

   // Uses the actual size of the written file rather than the trailer value.
   final long uncompressedSize = _dest.length();

   return "File decompressed successfully: "
           + normalizedName(_dest)
           + "\n  Compressed size (bytes): " + Long.toString(_src.length())
           + "\n  Uncompressed size (bytes): " + Long.toString(uncompressedSize)
           + "\n  Decompression time: " + Long.toString(elapsed() / 1000L)
           + "\n  File processing rate: " + Long.toString(calculateBytesPerSecond(uncompressedSize));
  }
 }
}
