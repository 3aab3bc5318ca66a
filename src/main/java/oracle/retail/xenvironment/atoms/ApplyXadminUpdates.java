/*
 * Applies update zip archives from the configured update directory one at a time, in deployment id
 * order. Each archive is unpacked into its own temporary directory. Any data/ content goes to the
 * data file directory and the configured loader action runs. The config/, version/ and xstore/
 * subtrees are then copied to their configured destinations, and a success event is stored in the
 * event queue. A failing archive gets an error event, is copied into a "failed" subdirectory, and
 * the exception is rethrown, ending the loop. The archive and its temporary directory are deleted
 * either way, and a deployment's marker is erased only after a clean run.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.ActionState;
import dtv.util.FileUtils;
import dtv.util.zip.Zip;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.deployment.DeploymentFileStatus;
import oracle.retail.xenvironment.deployment.DeploymentPhase;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApplyXadminUpdates extends Atom {

  public static final String UPDATEDIR = "updatedir";
  public static final String CONFIGURATION_JARS = "configurationjardirs";
  public static final String VERSION_FILE_DIRS = "version_file_dirs";
  public static final String DATA_FILE_DIR = "datafiledir";
  public static final String DATALOADER_ATOM_NAME = "dataloaderatomname";
  public static final String XSTORE_DIR = "xstoredir";

  private static final Logger LOG = LogManager.getLogger();

  @Inject
  private XcenterEventLogMessageFactory _xcenterEventLogMessageFactory;

  @Inject
  private XcenterEventQueue _eventQueue;

  @Inject
  private MarkerHelper _markerHelper;

  @Override
  protected ActionResult runAtomImpl() throws IOException, NotFoundException {
    // Only names ending in ".zip" are listed, and sorting by deployment id keeps lower ids applied
    // before higher ones.
    Iterable<File> fileList = XenvFileUtils.sortByDeploymentId(
        FileUtils.getFileList(getUpdateDir(), ".*\\.zip$", 0));

    LOG.debug(() -> "Update directory file list: " + fileList);

    // Created before the loop so the failure path always has a directory to copy a bad archive
    // into.
    File failedDirectory = new File(getUpdateDir(), "failed");
    if (!failedDirectory.exists()) {
      org.apache.commons.io.FileUtils.forceMkdir(failedDirectory);
    }

    for (File updateFile : fileList) {
      // An 8-character random suffix, such as tmp_a1B2c3D4, gives each archive its own working
      // directory under the update directory, so leftovers from another archive cannot mix in.
      File workingDir = new File(getUpdateDir(),
          "tmp_" + RandomStringUtils.randomAlphanumeric(8));
      // Parsed before processing because the marker lookup after a successful run needs it.
      Long deploymentID = XenvFileUtils.getDeploymentIdFromFilename(updateFile);

      LOG.debug(() -> "Processing update file " + updateFile.getAbsolutePath());

      try {
        // Any exception here skips every later archive in the list for this run, and runAtom in
        // the base class turns the rethrown exception into an error result.
        processUpdateFile(updateFile, workingDir);
      } catch (Exception ex) {
        notifyFailure(updateFile);
        moveFailedUpdateFileToFailedDirectory(failedDirectory, updateFile);
        throw ex;
      }
      // Reached only when processUpdateFile returned normally.
      _markerHelper.eraseMarker(_markerHelper.getMarkerWhenDeploymentFound(deploymentID));
    }

    return ActionResult.success("Successfully processed Xcenter Admin Updates");
  }

  @Override
  protected void validateConfigs() {
    // All six keys are required, so runAtom reports a configuration error before any file is
    // touched.
    assertSet(UPDATEDIR);
    assertSet(CONFIGURATION_JARS);
    assertSet(VERSION_FILE_DIRS);
    assertSet(DATA_FILE_DIR);
    assertSet(DATALOADER_ATOM_NAME);
    assertSet(XSTORE_DIR);
  }

  /**
   * Copies the named subdirectory of the working directory into each destination, creating missing
   * ones; if the subdirectory is absent nothing is copied. The varargs form takes both the
   * configured arrays and the single xstore directory.
   */
  void copyFilesFromTmpDir(File argWorkingDir,
      String argRelativeSourceDirectory, String... argDestinationDirectories)
      throws IOException {
    File srcDir = new File(argWorkingDir, argRelativeSourceDirectory);
    if (srcDir.exists()) {
      for (String destinationDirectory : argDestinationDirectories) {
        File destDir = XenvFileUtils.toCanonicalFile(destinationDirectory);
        LOG.info("Copying contents of {} to {}",
            srcDir,
            destDir);

        if (!destDir.exists()) {
          LOG.info("Destination directory [{}] does not exist - creating it.",
              destDir);
          org.apache.commons.io.FileUtils.forceMkdir(destDir);
        }

        // This merges into an existing destination, overwriting same-named files and leaving other
        // files in place.
        org.apache.commons.io.FileUtils.copyDirectory(srcDir, destDir);
      }
    } else {
      LOG.info("Source directory does not exist, skipping: {}", srcDir);
    }
  }

  /**
   * Runs only when the archive contains a data/ directory. The loader is an action looked up by
   * its configured name, and only an ERROR state becomes an IOException, which marks the archive
   * as failed.
   */
  private void copyDataFilesToDataloaderDirectoryAndLoad(File argWorkingDir)
      throws IOException,
      NotFoundException {
    File dataDir = new File(argWorkingDir, "data/");
    if (dataDir.isDirectory()) {
      org.apache.commons.io.FileUtils.copyDirectory(dataDir, getDataFileDir());

      ActionResult actionResult = executeHelperAction(getDataLoaderAtomName());
      if (actionResult.getActionState() == ActionState.ERROR) {
        throw new IOException("Error executing data loader: "
            + actionResult.getMessage());
      }
    }
  }

  private void extractUpdateFile(File argUpdateFile, File argWorkingDir)
      throws IOException {
    LOG.info("Creating temp directory " + argWorkingDir);
    // forceMkdir also creates missing parent directories, so unzip always has a target.
    org.apache.commons.io.FileUtils.forceMkdir(argWorkingDir);

    LOG.info(() -> "Extracting " + argUpdateFile + " to " + argWorkingDir);
    Zip.unzip(argUpdateFile, argWorkingDir);
  }

  private String[] getConfigurationJarDirectories() {
    return config().array(CONFIGURATION_JARS);
  }

  private File getDataFileDir() {
    return XenvFileUtils.toCanonicalFile(config().get(DATA_FILE_DIR));
  }

  private String getDataLoaderAtomName() {
    return config().get(DATALOADER_ATOM_NAME);
  }

  private File getUpdateDir() {
    return XenvFileUtils.toCanonicalFile(config().get(UPDATEDIR));
  }

  private String[] getVersionFileDirs() {
    return config().array(VERSION_FILE_DIRS);
  }

  private String getXstoreDir() {
    return config().get(XSTORE_DIR);
  }

  /**
   * The copy is followed by a delayed delete of the archive. An IOException is only logged, so the
   * caller's rethrow still carries the original processing exception.
   */
  private void moveFailedUpdateFileToFailedDirectory(File argFailedDirectory,
      File argUpdateFile) {
    try {
      org.apache.commons.io.FileUtils.copyFileToDirectory(argUpdateFile, argFailedDirectory);
      FileUtils.deleteFileWithDelay(argUpdateFile, TimeUnit.SECONDS, 10L);
    } catch (IOException e) {
      LOG.catching(e);
    }
  }

  /**
   * If persisting this event throws, that IOException leaves the catch block in runAtomImpl in
   * place of the processing exception.
   */
  private void notifyFailure(File argUpdateFile) throws IOException {
    _eventQueue.persistMessage(
        _xcenterEventLogMessageFactory.getNewXcenterDeploymentLogMessage(
            XenvFileUtils.getDeploymentIdFromFilename(argUpdateFile),
            DeploymentPhase.FILE_APPLIED,
            argUpdateFile.getName(),
            DeploymentFileStatus.ERROR,
            "Failed to extract zip file"));
  }

  private void notifySuccess(File argUpdateFile) throws IOException {
    _eventQueue.persistMessage(
        _xcenterEventLogMessageFactory.getNewXcenterDeploymentLogMessage(
            XenvFileUtils.getDeploymentIdFromFilename(argUpdateFile),
            DeploymentPhase.FILE_APPLIED,
            argUpdateFile.getName(),
            DeploymentFileStatus.SUCCESS,
            "Extracted zip file"));
  }

  /**
   * Order is extract, load data, copy configuration jars, copy version files, copy xstore files,
   * then report success. Data is loaded before any configuration is copied.
   */
  private void processUpdateFile(File argUpdateFile,
      File argWorkingDir) throws IOException, NotFoundException {
    try {
      extractUpdateFile(argUpdateFile, argWorkingDir);
      copyDataFilesToDataloaderDirectoryAndLoad(argWorkingDir);
      copyFilesFromTmpDir(argWorkingDir,
          "config/",
          getConfigurationJarDirectories());
      copyFilesFromTmpDir(argWorkingDir,
          "version/",
          getVersionFileDirs());
      copyFilesFromTmpDir(argWorkingDir, "xstore/", getXstoreDir());
      notifySuccess(argUpdateFile);
    } finally {
      LOG.info("Deleting completed update file: {}",
          argUpdateFile);
      FileUtils.deleteFileWithDelay(argUpdateFile, TimeUnit.SECONDS, 1L);

      LOG.info("Deleting temporary directory: {}", argWorkingDir);
      FileUtils.deleteTree(argWorkingDir);

      // A delayed delete is queued only if deleteTree left the working directory behind.
      if (FileUtils.exists(argWorkingDir)) {
        FileUtils.deleteFileWithDelay(argWorkingDir, TimeUnit.SECONDS, 1L);
      }
    }
  }
}
