package oracle.retail.xenvironment.atoms.archive;

import dtv.util.StringUtils;
import dtv.util.config.ConfigException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.archive.ArchiveConnection;
import oracle.retail.xenvironment.archive.ArchiveEntry;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An utility class to get archives from local directory(ies) into a directory
 *
 * <table>
 * <tr>
 * <th>Parameter</th>
 * <th>M/O</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>path</td>
 * <td>M</td>
 * <td><b>Description</b>: Destination path for the unzipped content.<br>
 * <b>Value</b>: Mountpoint on the target server.</td>
 * </tr>
 * <tr>
 * <td>srcdir</td>
 * <td>O</td>
 * <td><b>Description</b>: Source location where the archives are located. Mandatory when parameter
 * 'archive' is not set.<br>
 * <b>Value</b>: Mountpoint on the target server.</td>
 * </tr>
 * <tr>
 * <td>archive</td>
 * <td>O</td>
 * <td><b>Description</b>: Full path of the zipped archive. Provide when unzipping a single archive,
 * else use srcdir and archives.<br>
 * <b>Value</b>: An absolute pathname.</td>
 * </tr>
 * <tr>
 * <td>archives</td>
 * <td>O</td>
 * <td><b>Description</b>: Filename or wildcard filter to specify multiple archives to unzip.<br>
 * <b>Value</b>: A filename or RegEx expression.</td>
 * </tr>
 * <tr>
 * <td>delete_unzipped_archives</td>
 * <td>O</td>
 * <td><b>Description</b>: Set to true to delete the archives that have been unzipped.<br>
 * <b>Value</b>: Defaults to false.</td>
 * </tr>
 * <tr>
 * <td>filterflags</td>
 * <td>O</td>
 * <td><b>Description</b>: Flags used for the wildcard filtering.<br>
 * <b>Value</b>: Defaults to CASE_INSENSITIVE.</td>
 * </tr>
 * </table>
 *
 * <b>Pre-requisites:</b> No particular pre-requisite apply to this action.
 * <p>
 */

public abstract class AbstractUnarchive extends Atom {

 /**
  * The instance of the log4j logger to track all debug and warning output.
  */
 private static final Logger LOG = LogManager.getLogger();

 public static final String ARCHIVES = "archives";
 public static final String ARCHIVE  = "archive";
 public static final String FILTERFLAGS = "filterflags";
 public static final String PATH = "path";
 public static final String DELETE_EXTRACTED_ARCHIVES = "delete_unzipped_archives";
 public static final String SOURCE_DIRECTORY = "srcdir";

 /**
  * Buffer size for each extracted file's output stream.
  */
 private static final int CHUNK_SIZE = 8192;


 /**
  * Utility method to support programmatic extract of files. Calling this method will cause any
  * source file that fails to be extracted to be written to the log.
  *
  * @param argDestination Destination directory for the extracted content.
  * @param argFiles Files to unarchive.
  * @return A non-null (but possibly empty List) of String objects, in which each element is the
  *     absolute path of a file that failed to extract.
  */
 public List<String> extract(File argDestination, File... argFiles) {
  return extractImpl(argDestination, false, argFiles);
 }


 /**
  * Method that will extract files from the provided set of compressed files and also delete the
  * source file should the extraction succeed.
  *
  * <p>
  * Callers that use this method to extract files in this fashion, they should always ensure they
  * call this only when the files are no longer of interest. If a file fails to extract, that file
  * is guaranteed to be left untouched. Source files that fail to extract will be returned as a List
  * of String objects.
  * </p>
  * <p>
  * <b>Note</b>: Calling this method will cause any destination files to be overwritten.
  * </p>
  *
  * @param argDestination The absolute path where any extracted content is to be placed.
  * @param argFiles Zero or more compressed files that are to be extracted and subsequently
  *     deleted.
  * @return A List of String objects, in which each element represents a compressed source file
  *     that failed to extract.
  */
 public List<String> extractAndDelete(File argDestination, File... argFiles) {
  return extractImpl(argDestination, true, argFiles);
 }


 /**
  * Get the appropriate reader for the archive file. The archive type (e.g. Zip or Tar) is
  * determined by the implementing class.
  *
  * @return A suitable {@code ArchiveConnection} object to read entries from the archive.
  * @throws IOException if an error occurs
  */
 protected abstract ArchiveConnection getArchiveConnection(File zipFile) throws IOException;

 @Override
 protected ActionResult runAtomImpl() throws IOException {
  final File[] archives = getSourceArchives();
  // A null array from the file listing is treated the same as an empty one, and the action
  // succeeds with nothing done.
  final int fileCount = archives == null ? 0 : archives.length;

  // Return as success if no files
  if (fileCount == 0) {
   return ActionResult.success("No files to unarchive.");
  }

  // Ensure destination path exists
  FileUtils.forceMkdir(getDestinationPath());

  // Extract files
  final List<String> failures = extractImpl(getDestinationPath(),
    shouldDeleteProcessedArchives(), archives);

  // Return result
  if (failures.isEmpty()) {
   return ActionResult.success("Successfully extracted " + getPluralString(fileCount, "file", (fileCount + " files")) + ".");
  } else if (fileCount == 1) {
   // A lone archive that fails is an error. With several archives any failure is only a warning,
   // even when every one of them failed.
   return ActionResult.error("Extract of " + archives[0].getAbsolutePath() + " failed.");
  } else {
   return ActionResult.warning("Extracted " + Integer.toString(fileCount - failures.size()) + " of " + Integer.toString(fileCount) + " files. Failed files: " + failures.toString());
  }
 }


 @Override
 protected void validateConfigs() {

  // Required configs
  assertSet(PATH);

  // Archive may be single or wildcarded
  assertOneSet(ARCHIVE, ARCHIVES);

  // A non-empty 'archive' wins over 'srcdir' and 'archives', matching getSourceArchives.
  if (!StringUtils.isEmpty(config().get(ARCHIVE))) {

   final Path source = getSourceArchive().toPath();
   // A missing archive passes validation and is reported as a failure at run time. An existing
   // path that is not a regular file is rejected here.
   if (Files.exists(source) && !Files.isRegularFile(source)) {
    throw new ConfigException("Archive pathname exists, but is not a file: " + source);
   }

  } else {

   // Need 'srcdir' if wildcarding
   assertSet(SOURCE_DIRECTORY);
  }

  // Ensure destination directory exists
  final Path dest = getDestinationPath().toPath();
  // Validation creates the destination directory as a side effect, so it can exist before any
  // archive is read.
  if (!Files.isDirectory(dest)) {

   // Attempt to create if it does not exist
   try {
    FileUtils.forceMkdir(getDestinationPath());
   } catch (IOException e) {
    LOG.error("Could not create directory " + dest, e);
    throw new ConfigException("Path does not exist or is not a directory: " + dest);
   }
  }
 }


 /**
  * Each archive is handled on its own, and one failure does not stop the rest. Missing or
  * zero-byte archives fail without being opened. An archive is deleted only after every entry was
  * written. A failed delete is only logged and does not count the archive as failed.
  */
 private List<String> extractImpl(final File argDestination, final boolean argShouldDeleteProcessedArchives, File... argFiles) {

  final List<String> failures = new LinkedList<>();

  for (File archive : argFiles) {

   final String currentName = archive.getAbsolutePath();
   LOG.info("Un-archiving {} to {}", currentName, argDestination);

   if (!archive.exists()) {

    LOG.warn("{} does not exist", currentName);
    failures.add(currentName);

   } else if (archive.length() == 0) {

    LOG.warn("{} is empty - zero bytes.", currentName);
    failures.add(currentName);

   } else {

    boolean extracted;
    // The connection is closed when this block ends, before the delete below, so the archive is no
    // longer held open when it is removed.
    try (final ArchiveConnection conn = getArchiveConnection(archive)) {
     processArchive(argDestination, conn);
     extracted = true;
    } catch (final IOException ex) {
     // Entries written before the exception stay in the destination; nothing is rolled back.
     LOG.error("CAUGHT EXCEPTION with " + currentName, ex);
     failures.add(currentName);
     extracted = false;
    }

    // Delete if requested and the archive was extracted
    if (argShouldDeleteProcessedArchives && extracted) {
     LOG.info("Deleting {}", currentName);
     try {
      Files.delete(archive.toPath());
     } catch(final IOException e) {
      LOG.catching(e);
     }
    }
   }
  }

  return failures;
 }

 private File getDestinationPath() {
  return XenvFileUtils.toCanonicalFile(config().get(PATH));
 }


 private int getRegexFlags() {
  return XenvFileUtils.parseRegexFilterFlags(config().get(FILTERFLAGS), Pattern.CASE_INSENSITIVE);
 }

 private File getSourceArchive() {
  return XenvFileUtils.toCanonicalFile(config().get(ARCHIVE));
 }

 private File[] getSourceArchives() {

  // Works with either a single specific archive or a filter for multiple
  final String single = config().get(ARCHIVE);
  if (!StringUtils.isEmpty(single)) {
   return new File[]{XenvFileUtils.toCanonicalFile(single)};
  }

  final File sourceDir = XenvFileUtils.toCanonicalFile(config().get(SOURCE_DIRECTORY));
  final String archiveRegex = config().get(ARCHIVES);
  return dtv.util.FileUtils.getFileList(sourceDir, archiveRegex, getRegexFlags());
 }

 /* Needs to be able to pick any kind of archive Type ZIP, TAR.GZIP */
 private void processArchive(final File argDestination, final ArchiveConnection conn) throws IOException {

  // Normalised once so every entry is compared against the same absolute form.
  final Path basePath = argDestination.toPath().toAbsolutePath().normalize();

  while (conn.hasMoreElements()) {

   final ArchiveEntry entry = conn.nextElement();
   // An entry named like "../x" would land outside the base. For example, base /opt/dest and entry
   // "../etc/x" give /opt/etc/x, which is refused below and fails the whole archive.
   // Path.startsWith compares whole name components, so /opt/dest2 is not taken as lying inside
   // /opt/dest.
   final File destination = new File(argDestination, entry.getName());

   // Entries must resolve to a location within the destination directory
   if (!destination.toPath().toAbsolutePath().normalize().startsWith(basePath)) {
    throw new IOException("Archive entry is outside of the destination directory: " + entry.getName());
   }

   // Ensure parent exists, or the directory itself for a directory entry
   final File parentFile = entry.isDirectory() ? destination : destination.getParentFile();
   // mkdirs returns false when the directory already exists, hence the exists check. A real
   // failure is only logged, and for a file entry the file open below then throws.
   if (!(parentFile.mkdirs() || parentFile.exists())) {
    LOG.warn("failed to created directory ["+parentFile+"]");
   }

   // Copy if a file
   if (!entry.isDirectory()) {

    // Any existing file at the destination is truncated and overwritten.
    try (final OutputStream bos = new BufferedOutputStream(new FileOutputStream(destination), CHUNK_SIZE)) {
     LOG.debug(() -> "Extracting file '" + destination + "'" );
     entry.copyEntryContents(bos);
    }
   }
  }
 }

 private boolean shouldDeleteProcessedArchives() {
  return config().bool(DELETE_EXTRACTED_ARCHIVES);
 }
}
