/*
 * Asks the local Xstore over IPC whether it is in training mode, and restarts it only when the
 * reply says so. The restart runs four helper actions named in configuration, in a fixed order:
 * stop, wait for shutdown, start, and wait for startup. validateConfigs requires all four names.
 * The result reflects whether the whole sequence got through.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.ActionState;
import dtv.ipc.IPCException;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.IpcMessageHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Restarts Xstore by running the specified atoms. The atoms should stop, wait for shutdown, start,
 * and wait for startup, respectively.
 */
public class RestartXstoreIfInTrainingMode extends Atom {
  private static final Logger LOG = LogManager.getLogger();

  public static final String START_XSTORE_ACTION = "start_xstore_action";
  public static final String STOP_XSTORE_ACTION = "stop_xstore_action";
  public static final String WAIT_FOR_XSTORE_SHUTDOWN_ACTION = "wait_for_xstore_shutdown_action";
  public static final String WAIT_FOR_XSTORE_STARTUP_ACTION = "wait_for_xstore_startup_action";

  private static final String TRAINING_MODE_STATUS_ENDPOINT = "/trainingModeStatus";

  @Inject private IpcMessageHelper _ipcMessageHelper;

  @Override
  protected ActionResult runAtomImpl() {
    Map<String, String> responseMap;
    try {
      responseMap = _ipcMessageHelper.sendMessageToLocalXstore(TRAINING_MODE_STATUS_ENDPOINT,
          new HashMap<>());
    } catch (IPCException ex) {
      // A failed IPC call is reported as a warning, not an error, because Xstore may simply not be
      // running.
      return ActionResult.warning("Unable to communicate with Xstore, it may not be running.");
    }

    // Boolean.valueOf yields false for a missing key or any value other than "true" in any case,
    // so an unclear reply means no restart.
    if (Boolean.valueOf(responseMap.get("isTrainingMode"))) {
      if (restartXstore()) {
        return ActionResult.success("Restarted Xstore.");
      } else {
        return ActionResult.error("Unable to restart Xstore.");
      }
    } else {
      return ActionResult.success("Xstore is not in training mode and does not "
          + "need to be restarted.");
    }
  }

  @Override
  protected void validateConfigs() {
    assertSet(STOP_XSTORE_ACTION);
    assertSet(WAIT_FOR_XSTORE_SHUTDOWN_ACTION);
    assertSet(START_XSTORE_ACTION);
    assertSet(WAIT_FOR_XSTORE_STARTUP_ACTION);
  }

  private boolean execAction(String argActionConfigKey) {
    try {
      ActionResult result = executeHelperAction(config().get(argActionConfigKey));
      // Any state other than ERROR counts as the step passing, including a warning.
      return result.getActionState() != ActionState.ERROR;
    } catch (NotFoundException ex) {
      LOG.catching(ex);
      return false;
    }
  }

  /**
   * Each step runs only if the previous one passed. For example, if stop passes but the shutdown
   * wait fails, start is never run and false is returned.
   */
  private boolean restartXstore() {
    if (!execAction(STOP_XSTORE_ACTION)) {
      LOG.error("Unable to stop Xstore.");
      return false;
    } else if (!execAction(WAIT_FOR_XSTORE_SHUTDOWN_ACTION)) {
      LOG.error("Unable to wait for Xstore to shut down.");
      return false;
    } else if (!execAction(START_XSTORE_ACTION)) {
      LOG.error("Unable to start Xstore.");
      return false;
    } else if (!execAction(WAIT_FOR_XSTORE_STARTUP_ACTION)) {
      LOG.error("Unable to wait for Xstore to start.");
      return false;
    }
    return true;
  }
}
