/*
 * Reads a process id from the configured pid file and asks NativeApiHelper to kill that process.
 * The file path is resolved again through XenvFileUtils on each getPidFile call.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xstore.jna.NativeApiHelper;

/**
 * Uses a pid file and kills the corresponding pid stored within the file.
 */
public class KillProcessByPidFile extends Atom {

    public static final String PID_FILE = "pid_file";


    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // A missing pid file is reported as a warning, not an error, and no kill is attempted.
        if (!getPidFile().exists()) {
            return ActionResult.warning("PID file " + getPidFile().getAbsolutePath() + " not found.");
        }

        int pid = readPidFromFile();
        // A false return from the native helper becomes an error result. The pid itself is not
        // named in that message.
        if (!NativeApiHelper.getInstance().killProcess(pid, 0)) {
            return ActionResult.error("Unable to execute command.");
        }

        return ActionResult.success("Killed process with pid " + pid + " from file " + getPidFile().getAbsolutePath());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        assertSet(PID_FILE);
    }

    private File getPidFile() {
        return XenvFileUtils.toCanonicalFile(config().get(PID_FILE));
    }

    private int readPidFromFile() throws IOException {
        // Only "\n" and "\r" are removed before parsing. For example, "1234\r\n" parses to 1234.
        // Spaces, tabs or an empty file make Integer.parseInt throw NumberFormatException, which
        // is not caught here.
        byte[] pidData = Files.readAllBytes(getPidFile().toPath());
        String pidString = new String(pidData, StandardCharsets.UTF_8);
        // strip line separators
        pidString = pidString.replaceAll("\n", "").replaceAll("\r", "");
        return Integer.parseInt(pidString);
    }
}
