/*
 * Brings a running Xstore process to the front or starts it. When the process runs, an empty
 * bringToFront IPC message goes to the loopback address on the configured Xstore IPC port. If that
 * IPC fails, restart deletes the anchor file, polls once a second for the process to exit, then
 * relaunches. When the process is not running, it is launched directly with the inherited launch
 * settings.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.HostInfo;
import dtv.ipc.IPCException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.util.IpcMessageHelper;
import oracle.retail.xenvironment.util.ProcessUtil;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class will determine if Xstore is running. If so, it will send a bringToFront message to
 * xstore. If not, it will launch the MASTER instance.
 *
 */
public class StartXstoreOrBringToFront extends LaunchMaster {
    private static final Logger LOG = LogManager.getLogger();

    /** IPC endpoint asking Xstore to come to the foreground. */
    private static final String ENDPOINT = "/bringToFront";

    /** Anchor File configuration key */
    protected static final String ANCHOR_FILE = "anchor_file";

    /** Seconds to Wait for Xstore shutdown before timing out and failing during a restart. */
    protected static final String SECONDS_TO_WAIT = "seconds_to_wait";

    @Inject
    private IpcMessageHelper _ipcMessageHelper;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException, InterruptedException {
        if (ProcessUtil.isProcessRunning(getProcessName())) {
            try {
                // The loopback address with the Xstore IPC port aims the message at the instance
                // on this machine.
                _ipcMessageHelper.sendMessageToIPCEndpoint(HostInfo.make(InetAddress.getLoopbackAddress(),
                                _xenvConfig.getXstoreIpcPort()), ENDPOINT, "", new HashMap<String, String>(), false);
            } catch (IPCException e) {
                // Only an IPCException leads to a restart; any other exception propagates to the
                // caller.
                LOG.info("Unable to connect to Xstore [" + e + "]");
                return restart();
            }
            return ActionResult.success("Sent request to Xstore to bring itself to the foreground.");
        } else {
            // Launch Xstore
            return launch(getCurrentWorkingDirectory(), getArgs(), buildLaunchOptions());
        }
    }

    private File getAnchorFile() {
        return XenvFileUtils.toCanonicalFile(config().get(ANCHOR_FILE));
    }

    private int getSecondsToWait() {
        return config().integer(SECONDS_TO_WAIT, () -> 60);
    }

    /**
     * Deleting the anchor file is the only step here that asks the process to exit. If the process
     * already stopped between the IPC failure and this check, nothing is deleted and the wait loop
     * ends on its first pass.
     */
    private ActionResult restart() throws IOException, InterruptedException {
        String processName = getProcessName();
        File anchorFile = getAnchorFile();

        if (ProcessUtil.isProcessRunning(processName)) {
            if (!anchorFile.exists()) {
                // Without the anchor file nothing here can make the process exit, so the atom
                // fails at once instead of waiting out the timeout.
                return ActionResult.error("Anchor file [" + anchorFile + "] not found! Cannot terminate app.");
            }

            LOG.debug("Removing anchor file [" + anchorFile + "]");
            FileUtils.forceDelete(anchorFile);
        }

        // This line is logged even when no file was deleted.
        LOG.info("Anchor file removed, waiting for process to exit.");
        int secondsToWait = getSecondsToWait();
        // The last pass only reports the timeout, so the process is checked at most secondsToWait
        // times, with a one-second sleep after each check that finds it running. With the default
        // 60 it checks at seconds 0 to 59 and errors at 60; a setting of 0 errors at once without
        // checking.
        for (int i = 0; i <= secondsToWait; i++) {
            if (i == secondsToWait) {
                String secondsStr = getPluralString(secondsToWait, "second", "seconds");
                return ActionResult.error("Process [" + processName + "] did not exit in " + secondsToWait + " "
                                + secondsStr);
            }

            if (!ProcessUtil.isProcessRunning(processName)) {
                LOG.info("Process [" + processName + "] exited.");
                break;
            } else {
                LOG.debug("Waiting for process named [" + processName + "] to exit.");
            }

            Thread.sleep(1000);
        }
        // The relaunch uses the same working directory, arguments and options as the not-running
        // branch.
        return launch(getCurrentWorkingDirectory(), getArgs(), buildLaunchOptions());
    }
}
