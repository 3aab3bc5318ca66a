package oracle.retail.xenvironment.ui.probe;

import com.sun.jna.Platform;

import oracle.retail.xenvironment.generated.ui.OSType;

public class ProbeFactory {
	private final AbstractProber _prober;

	/**
	 * Creates a new ProbeFactory object.
	 */
	ProbeFactory(OSType argOs) {
		// Any OS other than WINDOWS gets the Linux prober.
		if (argOs == OSType.WINDOWS) {
			_prober = new WindowsProber();
		} else {
			_prober = new LinuxProber();
		}
	}

	/**
	 * Creates a new ProbeFactory object.
	 */
	private ProbeFactory() {
		// Chooses the OS from the platform this JVM is running on.
		this((Platform.isWindows()) ? OSType.WINDOWS : OSType.LINUX);
	}

	/**
	 * Gets the probe.
	 *
	 * @param argProbeType ProbeType
	 * @return ProbeData
	 */
	public ProbeData getProbe(ProbeType argProbeType) {
		return _prober.probe(argProbeType);
	}

	/**
	 * Gets the probe script.
	 *
	 * @param argProbeType ProbeType
	 * @return String
	 */
	public String getProbeScript(ProbeType argProbeType) {
		return _prober.getScript(argProbeType);
	}
}
