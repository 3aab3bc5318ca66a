package oracle.retail.xenvironment.ui.probe;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ProbeData {

	/**
	 * Returned by get when the probe does not apply to this platform.
	 */
	public static final String N_A = "n-a"; //$NON-NLS-1$
	private final ExecutorService _exec;
	private final Callable<String> _callable;
	private Future<String> _results;

	/**
	 * Probe data to use when probing isn't applicable.
	 *
	 * @return ProbeData
	 */
	public static ProbeData forNA() {
		return new NaProbeData();
	}

	/**
	 * Creates a new ProbeData object.
	 */
	public ProbeData(ExecutorService argExec, Callable<String> argCallable) {
		_exec = argExec;
		_callable = argCallable;

		// NaProbeData passes a null executor, so no task is submitted; it overrides get and
		// refresh so that neither touches the missing future.
		if (_exec != null) {
			refreshImpl();
		}
	}

	/**
	 * Gets the.
	 *
	 * @param argTimeout long
	 * @param argUnit TimeUnit
	 * @return String
	 * @throws InterruptedException the interrupted exception
	 * @throws ExecutionException the execution exception
	 * @throws TimeoutException the timeout exception
	 */
	public String get(long argTimeout, TimeUnit argUnit)
	        throws	InterruptedException,
			        ExecutionException,
			        TimeoutException {
		// Blocks up to the timeout waiting for the current run. A failure inside the task or an
		// elapsed timeout surfaces as the declared exceptions.
		return _results.get(argTimeout, argUnit);
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
		// A new run is submitted only when none exists or the last one has finished, so repeated
		// calls never queue a duplicate of a pending probe.
		if ((_results == null || _results.isDone())) {
			refreshImpl();
		}
	}

	/**
	 * Refresh impl.
	 */
	private void refreshImpl() {
		// This replaces the future, so a later get waits for this run and not for the earlier
		// result.
		_results = _exec.submit(_callable);
	}

	private static class NaProbeData extends ProbeData {
		/**
		 * Creates a new ProbeData object.
		 */
		private NaProbeData() {
			super(null, null);
		}

		@Override
		public String get(long argTimeout, TimeUnit argUnit)
		        throws	InterruptedException,
				        ExecutionException,
				        TimeoutException {
			return N_A;
		}

		@Override
		public void refresh() {
			// no-op
		}
	}
}
