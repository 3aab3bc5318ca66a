package oracle.retail.xenvironment.ui.probe;

import dtv.util.DtvThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AbstractProber {
	private final ProbeCfgMgr _config;
	/**
	 * One daemon thread per prober, so probes submitted to it run one at a time and never keep the
	 * JVM alive.
	 */
	private final ExecutorService _exec = Executors
	        .newSingleThreadExecutor(DtvThreadFactory.makeForDaemons("Prober"));

	/**
	 * Creates a new AbstractProber object.
	 */
	protected AbstractProber(ProbeCfgMgr argConfig) {
		_config = argConfig;
	}

	/**
	 * Gets the callable.
	 *
	 * @param argType ProbeType
	 * @return Callable<String>
	 */
	protected abstract Callable<String> getCallable(ProbeType argType);

	/**
	 * Gets the script.
	 *
	 * @param argType ProbeType
	 * @return String
	 */
	protected String getScript(ProbeType argType) {
		return _config.getProbeScript(argType);
	}

	/**
	 * Gets the is applicable.
	 *
	 * @return boolean
	 */
	protected abstract boolean isApplicable();

	/**
	 * Probes the.
	 *
	 * @param argProbeType ProbeType
	 * @return ProbeData
	 */
	protected ProbeData probe(ProbeType argProbeType) {
		// On the wrong platform no task is submitted, and the caller gets the fixed n-a result
		// instead.
		if (!isApplicable()) {
			return ProbeData.forNA();
		} else {
			// The ProbeData constructor submits the task at once, so the probe starts running
			// here.
			return new ProbeData(_exec, getCallable(argProbeType));
		}
	}
}
