/*
 * An atom that sleeps for the configured number of seconds and then reports success. Validation
 * reads the setting ahead of time, so a missing or non-numeric value fails before the atom runs.
 */
package oracle.retail.xenvironment.atoms;

import java.util.concurrent.TimeUnit;

import oracle.retail.xenvironment.action.ActionResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NoopDelay extends Atom {
    private static final Logger LOG = LogManager.getLogger();
    /**
     * Delay in whole seconds, read as a long.
     */
    public static final String TIME_DELAY = "time_delay";

    @Override
    protected void validateConfigs() {
        // just read the value to force validation
        getTimeDelay();
    }

    @Override
    protected ActionResult runAtomImpl() throws InterruptedException {
        long delay = getTimeDelay();
        LOG.info(() -> "Waiting " + delay + "s");
        // The seconds are turned into milliseconds for sleep; an interrupt ends the wait early
        // with InterruptedException.
        Thread.sleep(TimeUnit.SECONDS.toMillis(delay));
        return ActionResult.success("Waited " + delay + "s");
    }

    private long getTimeDelay() {
        return config().longNumber(TIME_DELAY);
    }
}
