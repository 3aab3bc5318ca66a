package oracle.retail.xenvironment.atoms.archive;

import dtv.util.FileUtils;
import dtv.util.net.download.SetOfHashes;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Compresses the contents of a directory into a single zip file.
 *
 * For detailed configuration information, see {@link AbstractArchive}.
 *
 * <b>Pre-requisites:</b> No particular pre-requisite apply to this action.
 * <p>
 */
public class Zip extends AbstractArchive<ZipOutputStream> {

 @Override
 protected void addEntry(final ZipOutputStream argOutputStream, final long argFileSize, final String argRelativePath)
       throws IOException {
  final ZipEntry ze = new ZipEntry(argRelativePath);
  // Declared size must match the bytes written for the entry, otherwise ZipOutputStream rejects it
  // on closeEntry.
  ze.setSize(argFileSize);
  argOutputStream.putNextEntry(ze);
 }


 @Override
 protected void closeEntry(final ZipOutputStream zos) throws IOException {
  zos.closeEntry();
 }


 @Override
 protected ZipOutputStream openStream(final File argTemporaryArchive, final SetOfHashes argHashes) throws IOException {
  // Hashing wraps the file stream, so the hashes cover the finished zip bytes.
  return new ZipOutputStream(argHashes.wrap(FileUtils.getOutputStream(argTemporaryArchive)));
 }
}
