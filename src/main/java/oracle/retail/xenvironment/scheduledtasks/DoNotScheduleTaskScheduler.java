/*
 * Stands in for a Spring thread-pool scheduler where scheduled work must not run. Each of the six
 * scheduling overloads shown ignores its task, trigger, start time and period, and returns a fresh
 * UnScheduledFuture. That future reports itself finished and not cancelled, so callers that poll
 * or wait on it return at once with a null result.
 */
package oracle.retail.xenvironment.scheduledtasks;

import java.util.Date;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * Task scheduler that never schedules anything. Every scheduling call returns a future that is already done and
 * never runs the task.
 */
public class DoNotScheduleTaskScheduler extends ThreadPoolTaskScheduler
{
	private static final long serialVersionUID = 1L;

	@Override
	public ScheduledFuture<?> schedule(Runnable argTask, Date argStartTime)
	{
		return new UnScheduledFuture<>();
	}

	public ScheduledFuture<?> schedule(Runnable argTask, Trigger argTrigger)
	{
		return new UnScheduledFuture<>();
	}

	public ScheduledFuture<?> scheduleAtFixedRate(Runnable argTask, Date argStartTime, long argPeriod)
	{
		return new UnScheduledFuture<>();
	}

	public ScheduledFuture<?> scheduleAtFixedRate(Runnable argTask, long argPeriod)
	{
		return new UnScheduledFuture<>();
	}

	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable argTask, Date argStartTime, long argDelay)
	{
		return new UnScheduledFuture<>();
	}

	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable argTask, long argDelay)
	{
		return new UnScheduledFuture<>();
	}

	/**
	 * Holds no state. get() with or without a timeout returns null immediately instead of
	 * blocking, getDelay is always 0, and compareTo treats all instances as equal in time.
	 */
	private static class UnScheduledFuture<T> implements ScheduledFuture<T>
	{
		@Override
		public boolean cancel(boolean argMayInterruptIfRunning)
		{
			// Returns false because nothing is running to cancel, which matches isCancelled
			// staying false.
			return false;
		}

		@Override
		public int compareTo(Delayed argOther)
		{
			return 0;
		}

		@Override
		public T get() throws InterruptedException, ExecutionException
		{
			return null;
		}

		@Override
		public T get(long argTimeout, TimeUnit argUnit) throws InterruptedException, ExecutionException, TimeoutException
		{
			return null;
		}

		@Override
		public long getDelay(TimeUnit argUnit)
		{
			return 0;
		}

		@Override
		public boolean isCancelled()
		{
			return false;
		}

		@Override
		public boolean isDone()
		{
			return true;
		}
	}
}
