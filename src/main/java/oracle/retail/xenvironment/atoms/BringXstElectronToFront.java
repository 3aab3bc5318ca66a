/*
 * Checks whether both configured processes are running. If they are, the atom relaunches with the
 * launch settings inherited from LaunchMaster and returns bypass; otherwise it returns success,
 * with a message saying Xstore will be restarted.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.ProcessUtil;

public class BringXstElectronToFront extends LaunchMaster {

  protected static final String SERVER_PROCESS_NAME = "server_process_name";
  protected static final String ELECTRON_PROCESS_NAME = "electron_process_name";

  @Override
  protected ActionResult runAtomImpl() throws IOException, InterruptedException {
    // Both names must match running processes, and the electron process is not checked when the
    // server process is absent.
    if (ProcessUtil.isProcessRunning(getServerProcessName())
        && ProcessUtil.isProcessRunning(getElectronProcessName())) {

      // Both processes are up: relaunch so the running instance comes to the front.
      launch(getCurrentWorkingDirectory(), getArgs(), buildLaunchOptions());
      // Bypass signals that the restart path is not needed because the relaunch brought the
      // running instance forward.
      return ActionResult.bypass("Xstore brought to front. Bypassing Xstore restart.");
    }
    return ActionResult.success("Could not bring up Xstore. Will Restart.");
  }

  @Override
  protected void validateConfigs() {
    assertSet(SERVER_PROCESS_NAME);
    assertSet(ELECTRON_PROCESS_NAME);
  }

  private String getElectronProcessName() {
    return config().get(ELECTRON_PROCESS_NAME);
  }

  private String getServerProcessName() {
    return config().get(SERVER_PROCESS_NAME);
  }

}
