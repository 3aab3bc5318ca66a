/*
 * Runs probe scripts on Windows. Each ProbeType's script from the Windows probe configuration is
 * written to a temporary .vbs file and executed with cscript, and the trimmed standard output is
 * returned. The temp file is created, used and deleted within each call, so repeated runs of one
 * task do not share a file. Errors are logged, and the task returns whatever output was collected,
 * which may be an empty string.
 */
package oracle.retail.xenvironment.ui.probe;

import com.sun.jna.Platform;

import dtv.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import oracle.retail.xenvironment.generated.ui.OSType;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WindowsProber extends AbstractProber {
    private static final Logger LOG = LogManager.getLogger(WindowsProber.class);

    /**
     * Creates a new WindowsProber object.
     */
    public WindowsProber() {
        super(new ProbeCfgMgr(OSType.WINDOWS));
    }

    @Override
    protected Callable<String> getCallable(ProbeType argType) {
        // Unlike LinuxProber, this class does not check for an empty script before building the
        // task.
        final String script = getScript(argType);
        return new Callable<String>() {
            @Override
            public String call() {
                StringBuilder result = new StringBuilder();
                File file = null;
                try {
                    // Each call gets its own uniquely named file, so separate runs of the same
                    // probe never write to the same path.
                    file = File.createTempFile("xenv", ".vbs");
                    FileUtils.writeFile(file, script);

                    // //NoLogo suppresses the cscript banner, so only the script's own output is
                    // collected; stderr is discarded.
                    Process p = new ProcessBuilder("cscript", "//NoLogo", file.getPath())
                            .redirectError(ProcessBuilder.Redirect.DISCARD).start();

                    try (InputStream inputStream = p.getInputStream();
                            BufferedReader input = new BufferedReader(new InputStreamReader(inputStream))) {
                        String line;
                        while ((line = input.readLine()) != null) {
                            result.append(line).append('\n');
                        }
                    }
                    finally {
                        // The process is destroyed once its output ends or reading fails, and then
                        // its stdin stream is closed. An exception from either step reaches the
                        // outer catch and is logged.
                        p.destroy();
                        p.getOutputStream().close();
                    }
                } catch (Exception e) {
                    LOG.catching(e);
                } finally {
                    try {
                        if (file != null) {
                            // Deletion runs whether the script succeeded or failed. A failure to
                            // delete is logged only at TRACE level, so a leftover temp file
                            // produces no warning.
                            org.apache.commons.io.FileUtils.forceDelete(file);
                        }
                    } catch (Throwable e) {
                        LOG.catching(Level.TRACE, e);
                    }
                }
                return result.toString().trim();
            }
        };
    }

    @Override
    protected boolean isApplicable() {
        // This is the reverse of LinuxProber's test, so exactly one of the two probers applies on
        // any given host.
        return Platform.isWindows();
    }
}
