package oracle.retail.xenvironment.util;

import dtv.util.StringUtils;
import dtv.util.TypeSafeMapKey;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.retail.xenvironment.atoms.LaunchMaster;
import oracle.retail.xstore.jna.INativeApiHelper;
import oracle.retail.xstore.jna.NativeApiHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static helpers over the native API. This class is not instantiable.
 */
public final class ProcessUtil {

    private static final Logger LOG = LogManager.getLogger(ProcessUtil.class);

    /**
     * Indicates whether the given process is running.
     * 
     * @param argProcName
     *            Name of process to check
     */
    public static boolean isProcessRunning(String argProcName) {
        if (StringUtils.isEmpty(argProcName)) {
            return false;
        }

        // A result of 0 from findProcess means the process was not found. A null or empty name
        // returns false without calling the native API.
        return 0 != NativeApiHelper.getInstance().findProcess(argProcName);
    }

    /**
     * Launch a new child process with the provided settings
     * 
     * @param argCwd
     *            Directory to launch the process in
     * @param argProcess
     *            Process to launch
     * @param argOptions
     *            Launch options (hidden window, show console, wait)
     * @param argEnvironmentVariables
     *            Any system environment variables
     * @throws IOException
     */
    public static Process launchProcess(File argCwd, String argProcess, Set<LaunchMaster.LaunchOptions> argOptions,
            List<String> argEnvironmentVariables) throws IOException {
        Map<TypeSafeMapKey<?>, Object> options = new HashMap<>();
        // argCwd must be non-null.
        options.put(INativeApiHelper.KEY_EXECUTIONDIRECTORY, argCwd.getAbsolutePath());

        // A value of 0 is used when neither HIDE nor CONSOLE is given.
        int creationFlags = 0;

        if (argOptions != null) {
            // HIDE takes precedence over CONSOLE when both are present.
            if (argOptions.contains(LaunchMaster.LaunchOptions.HIDE)) {
                creationFlags = NativeApiHelper.getInstance().getAPIConstant("WINDOW_STYLE_HIDDEN");

                if (argOptions.contains(LaunchMaster.LaunchOptions.CONSOLE)) {
                    LOG.warn("Conflicting settings: hide=true and showconsole=true. Window will be hidden.");
                }
            } else if (argOptions.contains(LaunchMaster.LaunchOptions.CONSOLE)) {
                creationFlags = NativeApiHelper.getInstance().getAPIConstant("WINDOW_STYLE_CONSOLE");
            }

            if (argOptions.contains(LaunchMaster.LaunchOptions.WAIT)) {
                // The wait key is set only when WAIT is requested, and is otherwise absent.
                options.put(INativeApiHelper.KEY_WAIT, true);
            }
        }

        options.put(INativeApiHelper.KEY_CREATIONFLAGS, creationFlags);
        // The environment list is passed unchanged and may be null.
        options.put(INativeApiHelper.KEY_ENVIRONMENT, argEnvironmentVariables);
        return NativeApiHelper.getInstance().createProcess2(argProcess, options);
    }

    private ProcessUtil() {
    }
}
