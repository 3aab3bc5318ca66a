/*
 * Runs the configured probe command for a ProbeType on non-Windows hosts. The script text comes
 * from the Linux probe configuration, and getCallable wraps it in a task that starts the command
 * and returns its trimmed standard output. A missing script gives a task that returns an empty
 * string. A failure while running is logged, and the task returns whatever output was read before
 * it.
 */
package oracle.retail.xenvironment.ui.probe;

import com.sun.jna.Platform;

import dtv.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import oracle.retail.xenvironment.generated.ui.OSType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LinuxProber extends AbstractProber {
	private static final Logger LOG = LogManager.getLogger(LinuxProber.class);

	/**
	 * Creates a new LinuxProber object.
	 */
	public LinuxProber() {
		super(new ProbeCfgMgr(OSType.LINUX));
	}

	@Override
	protected Callable<String> getCallable(final ProbeType argType) {
		final String script = getScript(argType);

		// The warning is logged once, when the task is built, not each time the task runs.
		if (StringUtils.isEmpty(script)) {
			LOG.warn("no script for " + argType); //$NON-NLS-1$
			return new Callable<String>() {
				@Override
				public String call() {
					return "";
				}
			};
		}

		return new Callable<String>() {
			@Override
			public String call() {
				StringBuilder result = new StringBuilder();
				try {
					// The script is split on whitespace, so shell syntax such as pipes or
					// redirection is not interpreted; stderr is discarded.
					Process p = new ProcessBuilder(script.trim().split("\\s+")).redirectError(ProcessBuilder.Redirect.DISCARD).start();

					// Output is read line by line and joined with newlines. For example, lines a
					// and b become "a\nb\n", which the final trim turns into "a\nb".
					try (InputStream inputStream = p.getInputStream(); BufferedReader input = new BufferedReader(
					        new InputStreamReader(inputStream));) {
						String line;
						while ((line = input.readLine()) != null) {
							result.append(line).append('\n');
						}
					}
					finally {
						// The process is destroyed once its output ends or reading fails, and then
						// its stdin stream is closed. An exception from either step falls into the
						// outer catch and is logged.
						p.destroy();
						p.getOutputStream().close();
					}
				} catch (Exception e) {
					LOG.catching(e);
				}

				return result.toString().trim();
			}
		};
	}

	@Override
	protected boolean isApplicable() {
		// Applies on any platform that JNA does not report as Windows.
		return !Platform.isWindows();
	}
}
