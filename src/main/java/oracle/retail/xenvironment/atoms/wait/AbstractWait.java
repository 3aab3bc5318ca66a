/*
 * Provides a polling loop for atoms that wait on a condition. Subclasses answer isDone and may set
 * a progress message, which the loop logs before each sleep. The loop ends with success as soon as
 * isDone is true. Once the configured timeout has passed it ends with an error or a warning
 * instead. The timeout setting is required, and the sleep interval defaults to 60 seconds.
 */
package oracle.retail.xenvironment.atoms.wait;

import dtv.util.StringUtils;

import java.util.concurrent.TimeUnit;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractWait extends Atom
{

    private static final Logger LOG = LogManager.getLogger();
    public static final String TIMEOUT = "timeout";
    public static final String ERROR_ON_TIMEOUT = "error_on_timeout";
    public static final String SLEEP = "sleep";
    public static final int DEFAULT_SLEEP = 60;
    private String _currentWaitingMessage;

    @Override
    public ActionResult runAtomImpl() throws InterruptedException
    {
        int sleepIntervalInSeconds = getSleepIntervalInSeconds();
        long sleepInterval = TimeUnit.SECONDS.toMillis(sleepIntervalInSeconds);

        // Example: a timeout of 120 and a sleep of 60 give checks at about 0, 60 and 120 seconds,
        // the last one by the check after the loop. A sleep can overrun the deadline by up to one
        // interval.
        long timeoutTime = System.currentTimeMillis() + getTimeoutInMillis();
        while (System.currentTimeMillis() < timeoutTime)
        {
            if (isDone())
            {
                return (ActionResult.success("Waiting complete."));
            }
            if (StringUtils.isEmpty(_currentWaitingMessage) == false)
            {
                LOG.info(_currentWaitingMessage);
            }
            LOG.debug("Waiting {} seconds.", sleepIntervalInSeconds);
            Thread.sleep(sleepInterval);
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts as success.
        if (isDone())
        {
            return (ActionResult.success("Waiting complete."));
        }
        String resultMsg = "Timeout expired.";
        return (getErrorOnTimeout() ? ActionResult.error(resultMsg) : ActionResult.warning(resultMsg));
    }

    protected abstract boolean isDone();

    protected void setCurrentWaitingMessage(String argCurrentWaitingMessage)
    {
        _currentWaitingMessage = argCurrentWaitingMessage;
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(TIMEOUT);
    }

    private boolean getErrorOnTimeout()
    {
        return (config().bool(ERROR_ON_TIMEOUT));
    }

    private int getSleepIntervalInSeconds()
    {
        return (config().integer(SLEEP, () -> DEFAULT_SLEEP));
    }

    private int getTimeoutInMillis()
    {
        return (config().secondsToIntMillis(TIMEOUT));
    }

}
