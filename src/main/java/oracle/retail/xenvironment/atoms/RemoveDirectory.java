/*
 * Deletes the configured directory and everything beneath it, optionally recreating it empty
 * afterwards. validateConfigs refuses any directory that equals a file-system root. runAtomImpl
 * handles a missing path, a path that is not a directory, and a failed delete, which gets one
 * retry. Every outcome becomes an ActionResult, not a thrown exception.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.config.ConfigException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This action will remove the specified directory and all of its contents.
 */
public class RemoveDirectory extends Atom {
  private static final Logger LOG = LogManager.getLogger();
  public static final String RECREATE = "recreate";
  public static final String DIRECTORY = "directory";
  public static final String NOT_EXIST_OK = "success_if_does_not_exist";

  @Override
  protected ActionResult runAtomImpl() {
    File directoryToDelete = getDirectory();

    // For a missing directory, the recreate flag wins over success_if_does_not_exist: the
    // directory is created and success is reported. Otherwise the flag alone decides between
    // success and error.
    if (!directoryToDelete.exists()) {
      if (shouldRecreate()) {
        return recreateDirectory(directoryToDelete);
      }
      return isOkIfNonExistent() ? ActionResult.success(directoryToDelete + " does not exist.")
          : ActionResult.error(directoryToDelete + " does not exist!");
    } else if (!directoryToDelete.isDirectory()) {
      return ActionResult.error(directoryToDelete + " is not a directory, aborting.");
    }

    try {
      // Deleting the directory can fail once; if it does, wait briefly and try again.
      LOG.info(() -> "Removing directory: " + directoryToDelete);
      try {
        FileUtils.deleteDirectory(directoryToDelete);
      } catch (IOException ex) {
        LOG.warn(
            () -> "Delete attempt failed.  Trying again shortly. Error was: " + ex.getMessage());
        // Waits two seconds before the single retry. A second IOException, or an interrupt during
        // the wait, falls through to the outer catch and becomes an error result.
        Thread.sleep(2000);
        FileUtils.deleteDirectory(directoryToDelete);
      }
      LOG.info(() -> "Successfully deleted directory " + directoryToDelete);
      // With recreate set, the final result comes from recreateDirectory, so a failed mkdir turns
      // a successful delete into an error.
      if (shouldRecreate()) {
        return recreateDirectory(directoryToDelete);
      }

      return ActionResult.success("Successfully deleted directory " + directoryToDelete);
    } catch (IOException | InterruptedException ex) {
      return ActionResult.error("Unable to delete directory " + directoryToDelete, ex);
    }
  }

  @Override
  protected void validateConfigs()
      throws ConfigException {
    assertSet(DIRECTORY);
    File directoryToRemove = getDirectory();
    List<File> roots = Arrays.asList(File.listRoots());
    // The configured path is canonicalized first, and it is rejected only when it is equal to one
    // of the entries returned by File.listRoots.
    if (roots.contains(directoryToRemove)) {
      throw new ConfigException("Invalid directory specified. Root directory, " + directoryToRemove
          + ", cannot be removed.");
    }
  }

  private File getDirectory() {
    return XenvFileUtils.toCanonicalFile(config().get(DIRECTORY));
  }

  private boolean isOkIfNonExistent() {
    return config().bool(NOT_EXIST_OK);
  }

  private ActionResult recreateDirectory(File argDir) {
    try {
      // forceMkdir also creates any missing parent directories.
      FileUtils.forceMkdir(argDir);
      return ActionResult.success("Successfully cleared and recreated directory " + argDir + ".");
    } catch (IOException ex) {
      return ActionResult.error("An IO Exception occurred while trying to create directory " + argDir, ex);
    }
  }

  private boolean shouldRecreate() {
    return config().bool(RECREATE);
  }
}
