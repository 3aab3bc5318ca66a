/*
 * Asks the native service wrapper to restart this application, after shutting down the injected
 * task scheduler so no new scheduled work starts. Outside a wrapper, it returns a warning and
 * changes nothing.
 */
package oracle.retail.xenvironment.atoms;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * Restarts the current Xenv application
 */
public class RestartXenvironment extends Atom {
  @Inject private ThreadPoolTaskScheduler _taskScheduler;
  private final Logger _logger = LogManager.getLogger(RestartXenvironment.class);

  @Override
  protected void validateConfigs() {
    //no configs
  }

  @Override
  protected ActionResult runAtomImpl() throws InterruptedException {

    // Restarting is only possible when running inside of a wrapper.
    if (WrapperManager.isControlledByNativeWrapper()) {

      _logger.info("Shutting down the task scheduler.");
      // The scheduler is stopped before the restart request, so it is down even if the restart
      // does not follow.
      _taskScheduler.shutdown();

      WrapperManager.restart();
      // Success here means only that the restart was requested; the restart itself happens later.
      return ActionResult.success("Attempting shutdown.");
    } else {
      return ActionResult.warning("Application cannot be restarted because it is not running in a wrapper.");
    }
  }
}
