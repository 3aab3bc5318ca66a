/*
 * Deletes the configured marker file. The result depends on what happens: success when the file is
 * deleted, the configured not_exists state when it is missing, and error for any other I/O
 * failure. validateConfigs resolves that state up front, so a bad state name fails at
 * configuration time rather than during a run.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.ActionState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * If the given file exists then delete it.
 */
public class RemoveMarker extends Atom {

  private static final Logger LOG = LogManager.getLogger();
  public static final String MARKER_FILE = "marker_file";
  public static final String RESULT_STATE_IF_NOT_EXISTS = "not_exists";

  @Override
  protected ActionResult runAtomImpl() {
    File markerFile = getMarkerFile();
    LOG.debug(() -> "Full file name: " + markerFile);
    try {
      // forceDelete throws FileNotFoundException for a missing file, which is why that case is
      // caught separately before the general IOException.
      FileUtils.forceDelete(markerFile);
      return ActionResult.success("Marker file " + markerFile + " removed.");
    } catch (FileNotFoundException ex) {
      LOG.catching(Level.TRACE, ex);
      // The missing-file case is logged only at TRACE, and its outcome comes from configuration
      // rather than being fixed.
      return ActionResult.forState(getResultStateIfNotExists(), "Marker file " + markerFile + " not found.");
    } catch (IOException ex) {
      return ActionResult.error("An error occurred during the removal of file " + markerFile, ex);
    }
  }

  @Override
  protected void validateConfigs() {
    assertSet(MARKER_FILE);
    // Called only for its side effect: ActionState.valueOf throws on a name that is not an enum
    // constant.
    getResultStateIfNotExists();
  }

  private File getMarkerFile() {
    return XenvFileUtils.toCanonicalFile(config().get(MARKER_FILE));
  }

  /**
   * Falls back to ERROR when not_exists is unset; a set value must match an ActionState constant
   * name exactly, including case.
   */
  private ActionState getResultStateIfNotExists() {
    String stateName = config().get(RESULT_STATE_IF_NOT_EXISTS);
    if (stateName == null) {
      return ActionState.ERROR;
    }
    return ActionState.valueOf(stateName);
  }

}
