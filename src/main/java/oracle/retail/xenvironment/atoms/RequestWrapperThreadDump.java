/*
 * Asks a running wrapper-managed process for a thread dump by writing "DUMP" plus a newline to the
 * configured command file. The PID file is used only as a presence check: when it is missing, the
 * process is taken as not running, and the atom succeeds without writing anything.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates the wrapper command file containing <code>DUMP\n</code>.
 */
public class RequestWrapperThreadDump extends Atom {
    private static final Logger LOG = LogManager.getLogger();

    public static final String COMMANDFILE = "commandfile";
    public static final String PIDFILE = "pidfile";

    @Override
    protected ActionResult runAtomImpl() throws IOException {
        if (!getPidFile().exists()) {
            return ActionResult.success("Process not running; PID file not found at "+getPidFile());
        }

        File file = getCommandFile();
        File parentFile = file.getParentFile();
        // Missing parent directories are created first; a failed mkdirs is only logged, and
        // writeFile is still attempted.
        if (!parentFile.exists()) {
            if (!parentFile.mkdirs()) {
                LOG.error("Failed to create "+parentFile);
            }
        }
        FileUtils.writeFile(file, "DUMP\n");
        return ActionResult.success(file + " written successfully.");
    }

    @Override
    protected void validateConfigs() {
        assertSet(PIDFILE);
        assertSet(COMMANDFILE);
    }

    private File getCommandFile() {
        return XenvFileUtils.toCanonicalFile(config().get(COMMANDFILE));
    }

    private File getPidFile() {
        return XenvFileUtils.toCanonicalFile(config().get(PIDFILE));
    }

}
