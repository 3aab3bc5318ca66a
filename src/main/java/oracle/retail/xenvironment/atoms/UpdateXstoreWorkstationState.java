/*
 * Sends an empty parameter map to the local "/setWkstnClose" IPC endpoint through
 * IpcMessageHelper; it reports success when the send returns and a warning carrying the exception
 * when it throws IPCException.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.IPCException;

import java.util.HashMap;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.IpcMessageHelper;

/**
 * Notifies Xstore that the workstation state has been set to closed.
 *
 */
public class UpdateXstoreWorkstationState extends Atom{

  private static final String ENDPOINT = "/setWkstnClose";

  @Inject
  private IpcMessageHelper _ipcMessageHelper;

  @Override
  protected ActionResult runAtomImpl() {
    try {
      _ipcMessageHelper.sendMessageToLocalXstore(ENDPOINT, new HashMap<>());
      return ActionResult.success("Notified Workstation State Closed to Xstore.");
    } catch (IPCException e) {
      return ActionResult.warning("Could not communicate with Xstore.", e);
    }
  }

  /**
   * No config keys are used, so there is nothing to validate.
   */
  @Override
  protected void validateConfigs() {

  }
}
