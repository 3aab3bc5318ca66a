/*
 * Sends the UI one IPC call named "xenvbringtofrontstatus" with no arguments and reports success;
 * no configuration is needed.
 */
package oracle.retail.xenvironment.atoms;

import java.util.Collections;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.ui.UIMessenger;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BringUIToFront extends Atom {

  private static final Logger LOG = LogManager.getLogger();

  @Inject
  private UIMessenger _uiMessenger;

  @Override
  protected ActionResult runAtomImpl() {
    LOG.info("Asking UI to bring itself to the foreground.");
    // Success is returned once send returns; nothing here checks whether the UI actually came to
    // the front.
    _uiMessenger.send(
        new UiIpcCall("xenvbringtofrontstatus", Collections.emptyMap()));
    LOG.info("Sent message to the UI.");
    return ActionResult.success("Successfully set UI to front");
  }

  @Override
  protected void validateConfigs() {
  }

}
