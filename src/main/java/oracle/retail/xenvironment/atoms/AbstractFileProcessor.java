package oracle.retail.xenvironment.atoms;

import dtv.ipc.ActionState;
import dtv.util.FileUtils;
import dtv.util.config.ConfigException;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An abstract implementation for operations involving a copy of a directory of files.
 *
 */
public abstract class AbstractFileProcessor
    extends Atom {

  private static final Logger LOG = LogManager.getLogger();

  /** The source file or directory path. */
  public static final String SOURCE = "source";

  /** The filename regex filter. */
  public static final String REGEX = "regex";

  /** The destination to or from which to process files. */
  public static final String DESTINATION = "destination";

  /** Optional flags for filtering files with the regex. */
  public static final String FILTERFLAGS = "filterflags";

  /** Whether files should be deleted after processing. */
  public static final String DELETE_AFTER_PROCESSING = "delete_after_processing";

  /** Whether files should only be processed if the destination exists. */
  public static final String SKIP_IF_DESTINATION_DOES_NOT_EXIST = "skip_if_no_destination";

  /** The optional result state if the source does not exist. */
  public static final String RESULT_STATE_IF_NOT_EXISTS = "not_exists";

  /**
   * Gets the default result state if the source does not exist.
   * 
   * @return the default result state if the source does not exist
   */
  protected ActionState getDefaultResultStateIfNotExists() {
    // Subclasses may override this; a configured not_exists value takes precedence over it.
    return ActionState.WARNING;
  }

  /**
   * Gets whether files should be deleted after processing.
   * 
   * @return whether files should be deleted after processing
   */
  protected boolean getDeleteAfterProcessing() {
    return config().bool(DELETE_AFTER_PROCESSING);
  }

  /**
   * Gets the {@code File} denoted by the {@code destination} path.
   * 
   * @return the {@code File} denoted by the {@code destination} parameter
   */
  protected File getDestination() {
    return XenvFileUtils.toCanonicalFile(config().get(DESTINATION));
  }

  /**
   * Gets the process name for the action message.
   * 
   * @return the process name
   */
  protected abstract String getProcessName();

  /**
   * Gets the regular expression to use for filtering the source directory files.
   * 
   * @return the configured filename regex
   */
  protected String getRegex() {
    return config().get(REGEX);
  }

  /**
   * Gets the {@code File} denoted by the {@code source} path.
   * 
   * @return the {@code File} denoted by the {@code source} parameter
   */
  protected File getSource() {
    return XenvFileUtils.toCanonicalFile(config().get(SOURCE));
  }

  /**
   * Creates the result of the operation. This is a hook method so the subclass can customize the result.
   *
   * @param argProcessedFiles the list of processed files
   * @return the result
   */
  protected ActionResult makeResult(File[] argProcessedFiles) {
    return ActionResult.success("Successful " + getProcessName() + " of " + argProcessedFiles.length
                                + " file(s).");
  }

  /**
   * Performs the copy or move for the given file.
   *
   * @param argDestinationDir
   *          the {@code File} of the destination directory
   * @param argFile
   *          the {@code File} to process
   * @throws IOException if processing the file fails
   */
  protected abstract void processFile(File argDestinationDir,
                                      File argFile)
      throws IOException;

  @Override
  protected final ActionResult runAtomImpl() {
    File sourceDir = getSource();
    File destinationDir = getDestination();

    LOG.info(() -> "Processing files from source " + sourceDir + ", destination " + destinationDir);

    // A missing source is not treated as an error; its state comes from not_exists or
    // getDefaultResultStateIfNotExists. A source that exists but is not a directory is always an
    // error.
    if (!sourceDir.exists()) {
      return ActionResult.forState(getResultStateIfNotExists(), "Source " + sourceDir + " does not exist.");
    } else if (!sourceDir.isDirectory()) {
      return ActionResult.error(sourceDir + " is not a directory, aborting.");
    }

    File[] fileList = FileUtils.getFileList(sourceDir, getRegex(), getRegexFlags());
    // No matching files gives the same state as a missing source. This is checked before the
    // destination, so nothing is created when there is no work.
    if (fileList.length == 0) {
      return ActionResult.forState(getResultStateIfNotExists(), "There is no file to " + getProcessName()
                                                                + ", skipping.");
    } else if (skipIfDestinationDoesNotExist() && !destinationDir.exists()) {
      return ActionResult.success(destinationDir.getAbsolutePath() + " does not exist, skipping.");
    }

    try {
      // forceMkdir creates missing parents as well, and throws if a regular file already sits at
      // that path, which gives an error result here.
      if (!destinationDir.isDirectory()) {
        org.apache.commons.io.FileUtils.forceMkdir(destinationDir);
        LOG.info(() -> "Created destination directory " + destinationDir);
      }
    } catch (IOException ex) {
      return ActionResult.error("Unable to create destination directory " + destinationDir + ".", ex);
    }

    // Processing stops at the first failing file, and files handled before it are not rolled back.
    for (File file : fileList) {
      // Per-file hook; the default skips directories whose names match the regex.
      if (shouldProcess(destinationDir, file)) {

        LOG.info(() -> getProcessName() + " from " + file + " to " + destinationDir);

        try {
          processFile(destinationDir, file);
        } catch (IOException ex) {
          return ActionResult.error(getProcessName() + " file from " + file + " to " + destinationDir
                                    + " failed.", ex);
        }
      }
    }

    // makeResult gets every matched file, including any that shouldProcess skipped.
    return makeResult(fileList);
  }

  /**
   * Selects whether the given file should be processed. This is checked for each file individually prior to
   * processing.
   *
   * @param argDestinationDir
   *          the destination directory
   * @param argFile
   *          the source file
   * @return {@code true} if the file should be processed
   */
  protected boolean shouldProcess(File argDestinationDir,
                                  File argFile) {
    // Directories and other entries that are not plain files are skipped, not reported as errors.
    if (!argFile.isFile()) {
      LOG.info(() -> argFile.getAbsolutePath() + " is not a file, skipping.");
      return false;
    }

    return true;
  }

  /**
   * Gets whether to skip processing if the destination does not exist.
   * 
   * @return whether to skip processing if the destination does not exist
   */
  protected boolean skipIfDestinationDoesNotExist() {
    return config().bool(SKIP_IF_DESTINATION_DOES_NOT_EXIST);
  }

  @Override
  protected void validateConfigs()
      throws ConfigException {
    assertSet(SOURCE);
    assertSet(DESTINATION);
    // regex, source and destination are required, while filterflags, not_exists and the two flags
    // are optional.
    assertSet(REGEX);
  }

  private int getRegexFlags() {
    return XenvFileUtils.parseRegexFilterFlags(config().get(FILTERFLAGS), Pattern.CASE_INSENSITIVE);
  }

  /**
   * Gets the result state to set if the source does not exist.
   * 
   * @return the result state to set if the source does not exist
   */
  private ActionState getResultStateIfNotExists() {
    String stateName = config().get(RESULT_STATE_IF_NOT_EXISTS);
    if (stateName == null) {
      return getDefaultResultStateIfNotExists();
    }

    // valueOf needs the exact constant name, case included; an unknown name throws
    // IllegalArgumentException.
    return ActionState.valueOf(stateName);
  }
}
