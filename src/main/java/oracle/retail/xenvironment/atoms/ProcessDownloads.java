/*
 * Finds the files in the download directory whose names match the configured pattern and feeds
 * them one at a time to the data loader. getFileList builds the list and moves the file named by
 * file_hardcoded_in_downloader to the front when that file already sits in the processing
 * directory. For each file, runAtomImpl copies it into the processing directory under that fixed
 * name and runs the data loader. It then moves the source into the archive and moves any
 * failures.dat and success.dat into the data archive with a timestamp. Processing stops at the
 * first result that is not SUCCESS.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.ActionState;
import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvDataLoaderUtils;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks for data loader download files and runs the downloads.
 */
public class ProcessDownloads extends Atom {
  private static final Logger LOG = LogManager.getLogger();

  /**
   * Configuration keys read through config(); validateConfigs asserts the download, processing and
   * archive directories, and the other keys may be unset.
   */
  public static final String PROCESSING_DIRECTORY = "processing_directory";
  public static final String FILE_HARDCODED_IN_DOWNLOADER = "file_hardcoded_in_downloader";
  public static final String DOWNLOAD_FILE_PATTERN = "download_file_pattern";
  public static final String FILTERFLAGS = "filterflags";
  public static final String DOWNLOAD_DIRECTORY = "download_directory";
  public static final String DATA_ARCHIVE_DIRECTORY = "data_archive_directory";
  public static final String ARCHIVE_DIRECTORY = "archive_directory";

  /**
   * The stamp has second resolution, so two result files with the same short name moved in the
   * same second would get the same target name.
   */
  private static String currentTimestampString() {
    return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
  }

  @Inject
  private XenvDataLoaderUtils _dataLoaderUtils;

  @Override
  protected void validateConfigs() {
    assertSet(DOWNLOAD_DIRECTORY);
    assertSet(PROCESSING_DIRECTORY);
    assertSet(ARCHIVE_DIRECTORY);
  }

  @Override
  protected ActionResult runAtomImpl()
      throws IOException {
    LOG.info("Processing downloads.");

    List<File> fileList = getFileList();

    // An empty match list ends the run as a success before the archive directory is created.
    if (fileList.size() == 0) {
      // Nothing to do.
      return ActionResult.success("No files to process for " + getDownloadFilePattern() + ", exiting...");
    }

    FileUtils.ensureFileExists(getArchiveDirectory());

    // Call the data loader with the file.
    for (File file : fileList) {
      LOG.info("Processing download file {}", file);

      // The file path itself is irrelevant, we will be taking only the file's name.
      // The source file and the processing file may be the same, so compare them
      // and skip the copy in that case.
      File srcFile = new File(getDownloadDirectory(), file.getName());
      File processFile = new File(getProcessingDirectory(), getFileHardcodedInDownloader());
      File archiveFile = new File(getArchiveDirectory(), file.getName());

      // Paths are compared without regard to case; when both resolve to the same path, the copy is
      // skipped and the file is processed in place.
      if (srcFile.getAbsolutePath()
          .equalsIgnoreCase(processFile.getAbsolutePath())) {
        LOG.warn("src file and dest file have the same name, but process will continue.");
      } else {
        LOG.debug("copying file {} to {}", srcFile, processFile);
        // Clears an earlier archive copy with the same name before this file is moved there by
        // archiveFile; a failed delete is only logged and the run continues.
        if (archiveFile.exists() && archiveFile.isFile()) {
          LOG.error("File {} already exists and will be overwritten.", archiveFile);
          if (!archiveFile.delete()) {
            LOG.error("Failed to delete " + archiveFile);
          }
        }
        FileUtils.copyFile(srcFile, processFile);
      }

      ActionResult launcherResult = invokeDataloader();

      // A failure ends the whole run, so the current source is not archived and any later files in
      // the list are left untouched.
      if (launcherResult.getActionState() != ActionState.SUCCESS) {
        return launcherResult;
      }

      // Now move the srcFile to archiveFile area.
      archiveFile(srcFile, archiveFile);
      // Finally, rename and archive the success.dat and failures.dat files.
      processResultFile("failures");
      // Failures are moved before successes, and each one reads its own timestamp.
      processResultFile("success");
    }

    return ActionResult.success("Finished sending files to the data loader.");
  }

  /**
   * Moves a processed source into the archive; if the move leaves the source behind or no archive
   * file appears, this is only logged and the run still counts as successful.
   */
  private void archiveFile(File srcFile, File archiveFile) {
    // Now move the srcFile to archiveFile area.
    LOG.info("Moving {} to {}", srcFile, archiveFile);
    FileUtils.moveFile(srcFile, archiveFile);

    // Verify the move.
    if (srcFile.exists()) {
      LOG.warn("Source file {} existed after moving to archive.", srcFile);
    }
    if (!archiveFile.exists()) {
      LOG.warn("Destination file {} did not exist after attempting to move to archive.", archiveFile);
    }
  }

  private File getArchiveDirectory() {
    return XenvFileUtils.toCanonicalFile(config().get(ARCHIVE_DIRECTORY));
  }

  /**
   * DATA_ARCHIVE_DIRECTORY is optional; when it is unset, result files go to the same archive as
   * the source files.
   */
  private File getDatArchiveDirectory() {
    String name = config().get(DATA_ARCHIVE_DIRECTORY);
    if (name != null) {
      return XenvFileUtils.toCanonicalFile(name);
    }
    // But default it to the application's normal archive.
    return getArchiveDirectory();
  }

  private File getDownloadDirectory() {
    return XenvFileUtils.toCanonicalFile(config().get(DOWNLOAD_DIRECTORY));
  }

  private String getDownloadFilePattern() {
    return config().get(DOWNLOAD_FILE_PATTERN);
  }

  private String getFileHardcodedInDownloader() {
    return config().get(FILE_HARDCODED_IN_DOWNLOADER);
  }

  private List<File> getFileList() {
    LOG.debug("Getting download file list.");
    // The fixed-size list from Arrays.asList is copied into an ArrayList because
    // sortFileHardcodedInDownloader removes and inserts entries.
    List<File> files = new ArrayList<>(Arrays.asList(FileUtils.getFileList(getDownloadDirectory(), getDownloadFilePattern(), getRegexFlags())));

    sortFileHardcodedInDownloader(files);

    return files;
  }

  private File getProcessingDirectory() {
    return XenvFileUtils.toCanonicalFile(config().get(PROCESSING_DIRECTORY));
  }

  private int getRegexFlags() {
    // Pattern.CASE_INSENSITIVE is passed to the parser as the fallback for when filterflags is not
    // configured.
    return XenvFileUtils.parseRegexFilterFlags(config().get(FILTERFLAGS), Pattern.CASE_INSENSITIVE);
  }

  private ActionResult invokeDataloader() {
    LOG.info("Calling the data loader....");

    // The loader is pointed at the download directory, with result data going to the data archive
    // directory.
    _dataLoaderUtils.runDataLoader(getDownloadDirectory(), getDatArchiveDirectory(), false);

    return ActionResult.success("Dataloader run correctly.");
  }

  private void processResultFile(String shortName) {
    // Result files are looked up in the processing directory by short name; for example, "success"
    // becomes success.dat and is moved to success.yyyyMMddHHmmss.dat, using the current time in
    // the data archive. A missing file is skipped silently.
    File file = new File(getProcessingDirectory(), shortName + ".dat");

    if (file.exists()) {
      String timestampString = currentTimestampString();
      LOG.debug("stamp: {}", timestampString);

      File destFile = new File(getDatArchiveDirectory(), shortName + "." + timestampString + ".dat");
      LOG.debug("Moving {} to {}", file, destFile);
      FileUtils.moveFile(file, destFile);
    }
  }

  /**
   * Runs only when the fixed loader file exists as a regular file in the processing directory.
   * Each entry with exactly that name (case-sensitive) is removed, and one entry for it is
   * inserted at index 0. For example, [a.dat, dl.dat] becomes [dl.dat, a.dat]. Only the entry's
   * name is used later, because runAtomImpl rebuilds the path from the download directory.
   */
  private void sortFileHardcodedInDownloader(List<File> files) {
    String fileHardcodedInDownloader = getFileHardcodedInDownloader();
    File fullFileName = new File(getProcessingDirectory(), fileHardcodedInDownloader);
    if (fullFileName.exists() && fullFileName.isFile()) {
      LOG.warn("Data Loader file {} exists and will be processed first.", fileHardcodedInDownloader);

      Iterator<File> fileIter = files.iterator();
      while (fileIter.hasNext()) {
        File file = fileIter.next();
        if (file.getName().equals(fileHardcodedInDownloader)) {
          fileIter.remove();
          LOG.debug("Removed hard-coded data loader file from list: List is now {}", files);
        }
      }
      files.add(0, XenvFileUtils.toCanonicalFile(fileHardcodedInDownloader));
      LOG.debug("Added hard-coded data loader file to beginning of list: List is now {}", files);
    }
  }

}
