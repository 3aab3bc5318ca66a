package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.ProcessUtil;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xstore.BaseVersion;
import oracle.retail.xstore.jna.NativeApiHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This action builds an environment for the process and launches the command specified
 * with any arguments specified.
 *
 */
public class LaunchMaster extends Atom {

    /**
     * These flags are passed to ProcessUtil.launchProcess. WAIT and USERETCODE also control how
     * launch builds its result.
     */
    public enum LaunchOptions {
        HIDE,
        CONSOLE,
        WAIT,
        USERETCODE
    };

    private static final Logger LOG = LogManager.getLogger();

    public static final String OPT_ARGS = "args";
    public static final String OPT_CWD = "cwd";
    public static final String OPT_HIDE = "hide";
    public static final String OPT_SHOW_CONSOLE = "showconsole";
    public static final String OPT_USERETCODE = "useretcode";
    public static final String OPT_WAIT = "wait";
    public static final String OPT_WINDOWCLASS = "windowclass";
    public static final String OPT_WINDOWTITLE = "windowtitle";

    protected static final String PROCESS_NAME = "process_name";

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Build a set of launch options based on passed in boolean values.
     *
     * @return a set of options
     */
    protected Set<LaunchOptions> buildLaunchOptions() {
        // A set, so order does not matter and each option appears at most once.
        Set<LaunchOptions> opt = new HashSet<>();

        if (shouldHide()) {
            opt.add(LaunchOptions.HIDE);
        }
        if (shouldShowConsole()) {
            opt.add(LaunchOptions.CONSOLE);
        }
        if (shouldUseReturnCode()) {
            opt.add(LaunchOptions.USERETCODE);
        }
        if (shouldWait()) {
            opt.add(LaunchOptions.WAIT);
        }

        return opt;
    }

    /**
     * Gets the name of the process to be launched
     *
     * @return command
     */
    protected String getProcessName() {
        return config().get(PROCESS_NAME);
    }

    /**
     * Gets the arguments for the process to be launched
     *
     * @return argument string
     */
    protected String getArgs() {
        return config().get(OPT_ARGS);
    }

    /**
     * Gets the current working directory for the process
     *
     * @return cwd as a File
     */
    protected File getCurrentWorkingDirectory() {
        // Without a cwd setting, "." is canonicalised, which resolves against this JVM's working
        // directory.
        return XenvFileUtils.toCanonicalFile(config().get(OPT_CWD, () -> "."));
    }

    /**
     * Gets the window class
     *
     * @return String
     */
    protected String getWindowClass() {
        return config().get(OPT_WINDOWCLASS);
    }

    /**
     * Gets the window title
     *
     * @return String
     */
    protected String getWindowTitle() {
        return config().get(OPT_WINDOWTITLE);
    }

    /**
     * Launch the specified process and wait for it to finish if necessary.
     *
     * @param argCurrentWorkingDirectory current working directory for the process
     * @param argProcess process to be launched as a string
     * @param argOptions options for this process
     * @return Success if launched successfully, warning if code 20 is returned, errored if launcher returns an error
     * @throws IOException
     * @throws InterruptedException
     */
    protected ActionResult launch(File argCurrentWorkingDirectory, String argProcess, Set<LaunchOptions> argOptions) throws IOException, InterruptedException {
        LOG.info("Launching: {}", argProcess);

        // The child gets the XENV_ variables plus a copy of this process's environment.
        Process process = ProcessUtil.launchProcess(argCurrentWorkingDirectory, argProcess, argOptions, buildEnvironmentVariableList());

        // If process wait is not set, say success, and don't look for a return code.
        if (!argOptions.contains(LaunchOptions.WAIT)) {
            // Without WAIT the exit code is never read, so USERETCODE can only produce a warning
            // here.
            if (argOptions.contains(LaunchOptions.USERETCODE)) {
                LOG.warn("Xenvironment will not trap the return code when wait is set to False. Turn off useretcode in the atom configuration to suppress this error.");
            }
            return ActionResult.success("Process started: " + argProcess);
        }

        // We are waiting for the process to complete - get the return code
        int exitCode = process.waitFor();

        String returnMsg = "Process " + argProcess + " returned code " + exitCode;
        // They want a return code only if the return code is true here
        if (!argOptions.contains(LaunchOptions.USERETCODE)) {
            // They are not reporting a return code, so just resume.
            return ActionResult.success(returnMsg);
        }

        // 0 is success, 20 is a warning, and any other code, such as 1 or -1, is an error.
        switch (exitCode) {
            case 0:
                return ActionResult.success(returnMsg);
            case 20:
                return ActionResult.warning(returnMsg);
            default:
                return ActionResult.error(returnMsg);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException, InterruptedException {
        String windowClass = getWindowClass();
        String windowTitle = getWindowTitle();

        // Window activation is tried only when both class and title are set. If the window is
        // found, nothing is launched.
        if (!StringUtils.isEmpty(windowClass) && !StringUtils.isEmpty(windowTitle)) {
            LOG.debug("Launchmaster looking for window whose title is {} and whose class is {}.", windowTitle, windowClass);

            if (NativeApiHelper.getInstance().activateWindow(windowClass, windowTitle)) {
                return ActionResult.success("Successfully switched to window '" + windowTitle + "'.");
            } else {
                LOG.debug("Window '{}' not found. Attempting to start.", windowTitle);
            }
        }

        // This check runs only when process_name is configured. Without it a new process is always
        // started.
        if (processAlreadyrunningCheck()) {
            return ActionResult.success("Application " + getProcessName() + " is already running.");
        }

        String args = getArgs();
        Set<LaunchOptions> launchOptions = buildLaunchOptions();

        // The "args" value is the string launched and logged as the process, not just its
        // arguments.
        return launch(getCurrentWorkingDirectory(), args, launchOptions);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        // Nothing to validate here...
    }

    /**
     * Check if the application that we're trying to launch is already running.
     *
     * @return true if the application specified by the 'process_name' attribute is
     * already runnning, false otherwise.
     */
    private boolean processAlreadyrunningCheck() {
        return getProcessName() != null && ProcessUtil.isProcessRunning(getProcessName());
    }

    /**
     * Build the list of environment variables that could be used by the launching applications.
     *
     * @return List<String> The environment to be used by the launched process
     */
    private List<String> buildEnvironmentVariableList() {
        List<String> envList = new ArrayList<>();

        // Values are joined with string concatenation, so a null setting becomes the text "null".
        envList.add("XENV_ROLE=" + _xenvConfig.getRole());
        envList.add("XENV_REGNUM=" + _xenvConfig.getRegisterNumber());
        envList.add("XENV_LEADNAME=" + _xenvConfig.getXenvLeadName());
        envList.add("XENV_STORENUM=" + _xenvConfig.getStoreNumber());
        envList.add("XENV_XSTOREDISABLED=" + _xenvConfig.isXstoreDisabled());
        envList.add("XENV_MIDDLEXDISABLED=" + _xenvConfig.isMiddlexDisabled());
        envList.add("XENV_DATABASEDISABLED=" + _xenvConfig.isDatabaseDisabled());
        envList.add("XENV_POLL1DISABLED=" + _xenvConfig.isPoll1Disabled());
        envList.add("XENV_POLL2DISABLED=" + _xenvConfig.isPoll2Disabled());
        envList.add("XENV_DATABASENOTIFICATIONSDISABLED=" + _xenvConfig.isDatabaseNotificationsDisabled());
        envList.add("XENV_UPDATESDISABLED=" + _xenvConfig.isUpdatesDisabled());
        envList.add("XENV_VERSION=" + BaseVersion.getBaseVersion());

        // Add the TSVersion
        envList.add("XENV_TSVERSION=" + _xenvConfig.getTsVersion());

        // Add the Xenvironment home location
        envList.add("XENV_HOME=" + _xenvConfig.getRootDir());

        // Add the current system environment to the list
        for (Map.Entry<String, String> e : System.getenv().entrySet()) {
            envList.add(e.getKey() + "=" + e.getValue());
        }

        // This logs every variable, including the whole inherited environment.
        LOG.debug("Environment Variables: {}", envList);

        return envList;
    }

    /**
     * Return whether the new window should be hidden
     *
     * @return boolean value of whether to hide
     */
    private boolean shouldHide() {
        return config().bool(OPT_HIDE);
    }

    /**
     * Return whether the new process should be launched in a console window
     *
     * @return boolean whether to show a console window
     */
    private boolean shouldShowConsole() {
        return config().bool(OPT_SHOW_CONSOLE);
    }

    /**
     * Returns true if we should expect a process to return an exit code and report it
     *
     * @return boolean true if the exit code should be ascertained from the process
     */
    private boolean shouldUseReturnCode() {
        return config().bool(OPT_USERETCODE);
    }

    /**
     * Returns true if we should wait until the process completes before issuing an action
     * response.
     *
     * @return boolean whether to wait this process out
     */
    private boolean shouldWait() {
        return config().bool(OPT_WAIT);
    }
}
