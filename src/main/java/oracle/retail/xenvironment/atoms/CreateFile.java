/*
 * Writes configured text, or the current date when none is configured, plus a newline, to a
 * configured file. Missing parent directories are created first. A failure to create them is only
 * logged, and the run still goes on to the write.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Atom that creates a file.
 *
 */
public class CreateFile
    extends Atom
{
    public static final String FILE = "file";

    public static final String CONTENTS = "contents";

    private static final Logger LOG = LogManager.getLogger();

    @Override
    protected ActionResult runAtomImpl()
        throws IOException
    {
        File file = getFile();

        // Create parent directories if it doesn't already exist
        File parentFile = file.getParentFile();
        if (!parentFile.exists())
        {
            if (!parentFile.mkdirs())
            {
                LOG.error("Unable to create " + parentFile);
            }
        }

        // The newline is always appended, so configured contents need not end with one.
        FileUtils.writeFile(file, getContents() + "\n");

        return ActionResult.success(file + " written successfully.");
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(FILE);
    }

    private String getContents()
    {
        // contents is optional and is not asserted. When it is absent, the supplier supplies
        // Date.toString() taken at run time.
        return config().get(CONTENTS, () -> new Date().toString());
    }

    private File getFile()
    {
        return XenvFileUtils.toCanonicalFile(config().get(FILE));
    }
}
