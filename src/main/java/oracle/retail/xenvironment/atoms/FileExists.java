/*
 * Returns an action state chosen by config, depending on whether a directory holds files that
 * match a regex. The path must exist and be a directory. Files are then listed with the filter and
 * flags, and any matches are logged. The configured exists or not_exists state is returned with a
 * count message.
 */
package oracle.retail.xenvironment.atoms;

import dtv.ipc.ActionState;
import dtv.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileExists
    extends Atom
{
    public static final String DIR = "dir";

    public static final String EXISTS = "exists";

    public static final String NOT_EXISTS = "not_exists";

    public static final String FILTER = "filter";

    public static final String FILTERFLAGS = "filterflags";

    private static final Logger LOG = LogManager.getLogger();

    @Override
    protected ActionResult runAtomImpl()
    {
        File directoryToCheck = getDirectoryToCheck();

        // A missing path or one that is not a directory is always an error, whatever exists and
        // not_exists say.
        if (!directoryToCheck.exists())
        {
            return ActionResult.error(directoryToCheck + " does not exist");
        }
        if (!directoryToCheck.isDirectory())
        {
            return ActionResult.error(directoryToCheck + " is not a directory");
        }

        String regex = getRegexFilterToCheck();
        File[] found = FileUtils.getFileList(directoryToCheck, regex, getRegexFlags());
        int foundCount = found.length;
        if (foundCount > 0)
        {
            // The supplier builds the joined path list only when info logging is enabled.
            LOG.info(() -> Arrays.asList(found).stream()
                    .map(f -> f.getAbsolutePath())
                    .collect(Collectors.joining("\n\t", "File(s) matching '" + regex + "':[\n\t", "\n]")));
            // forState lets config map a match to any ActionState, so finding files can count as
            // success or as failure.
            return ActionResult.forState(getFileExistReturnStatus(), "Found " + foundCount + " file(s) matching " + regex);
        }
        return ActionResult.forState(getFileNotExistReturnStatus(), "No files found matching " + regex);
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(DIR);
        assertSet(FILTER);

        assertSet(EXISTS);
        assertSet(NOT_EXISTS);

        // Parsing both states here makes an unknown state name throw from valueOf during
        // validation, not only when that branch runs.
        getFileExistReturnStatus();
        getFileNotExistReturnStatus();
    }

    private File getDirectoryToCheck()
    {
        return XenvFileUtils.toCanonicalFile(config().get(DIR));
    }

    private ActionState getFileExistReturnStatus()
    {
        return ActionState.valueOf(config().get(EXISTS));
    }

    private ActionState getFileNotExistReturnStatus()
    {
        return ActionState.valueOf(config().get(NOT_EXISTS));
    }

    private String getRegexFilterToCheck()
    {
        return config().get(FILTER);
    }

    private int getRegexFlags()
    {
        // filterflags is optional and is not asserted. Pattern.CASE_INSENSITIVE is passed to the
        // parser along with its value.
        return XenvFileUtils.parseRegexFilterFlags(config().get(FILTERFLAGS), Pattern.CASE_INSENSITIVE);
    }
}
