/*
 * Spring thread-pool scheduler whose execute drops each task, without running it or signalling
 * anything, while the injected environment reports that a restart is needed. Otherwise it logs the
 * task at trace level and hands it to the normal pool.
 */
package oracle.retail.xenvironment.scheduledtasks;

import javax.inject.Inject;

import oracle.retail.xenvironment.Xenvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

public class XenvThreadPoolTaskScheduler extends ThreadPoolTaskScheduler
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LogManager.getLogger();

	@Inject
	private Xenvironment _xenvironment;

	@Override
	public void execute(Runnable task)
	{
		if (!_xenvironment.isNeedToRestart())
		{
			LOG.trace(() -> "executing " + task);
			super.execute(task);
		}
	}
}
