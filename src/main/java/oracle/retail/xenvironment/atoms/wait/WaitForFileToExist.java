/*
 * Waits until the configured file exists, using the AbstractWait polling loop and its timeout.
 */
package oracle.retail.xenvironment.atoms.wait;

import java.io.File;

import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WaitForFileToExist extends AbstractWait
{

    private static final Logger LOG = LogManager.getLogger();
    public static final String FILE = "file";

    @Override
    protected boolean isDone()
    {
        // The path is resolved again from config on each poll and logged once when found. No
        // waiting message is set, so only the debug sleep line appears between polls.
        File waitForFile = XenvFileUtils.toCanonicalFile(config().get(FILE));
        if (waitForFile.exists())
        {
            LOG.info(() -> "Found file " + waitForFile);
            return (true);
        }
        else
        {
            return (false);
        }
    }

    @Override
    protected void validateConfigs()
    {
        super.validateConfigs();
        assertSet(FILE);
    }

}
