/*
 * Reads the probe scripts for one OS from a properties file whose base name ends with that OS's
 * filename fragment. Each script is keyed by the ProbeType name. Before a script is returned, the
 * user.dir variable in it is replaced with the JVM's working directory.
 */
package oracle.retail.xenvironment.ui.probe;

import dtv.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.retail.xenvironment.generated.ui.OSType;
import oracle.retail.xenvironment.ui.config.AbstractPropertyConfig;

public final class ProbeCfgMgr extends AbstractPropertyConfig {

	private static final Map<String, String> VARIABLE_REPLACEMENTS;

	static {
		Map<String, String> holder = new HashMap<>();
		// The value is captured once, at class load, so later changes to the user.dir system
		// property are not seen.
		holder.put("user.dir", System.getProperty("user.dir"));
		VARIABLE_REPLACEMENTS = Collections.unmodifiableMap(holder);
	}

	ProbeCfgMgr(OSType argOs) {
		super(argOs);
		init();
	}

	@Override
	protected String getConfigFileBaseName() {
		return "xenv-ui-probes_" + getOsFilenameFragment();
	}

	/**
	 * Gets the probe script.
	 *
	 * @param argKey ProbeType - must not be null.
	 * @return String
	 */
	protected String getProbeScript(ProbeType argKey) {
		// The property key is the enum constant's name; for example, ProbeType.PING reads the key
		// PING.
		String script = super.getStringVal(argKey.name());
		return StringUtils.replaceVariables(script, VARIABLE_REPLACEMENTS);
	}
}
