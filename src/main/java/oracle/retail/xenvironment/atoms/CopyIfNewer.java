/*
 * Copies a configured source file over a destination unless the destination's modification time is
 * later than the source's. The run checks the source first, then the destination. It hands an
 * existing destination and the backup count to the rotation helper, and only after that copies
 * with replacement. A missing source and a newer destination both end in success without copying.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 * Atom for safely copying files to a destination.
 */
public class CopyIfNewer
    extends Atom
{
    public static final String SOURCE = "source";
    public static final String DESTINATION = "destination";

    public static final String BACKUP_COUNT = "backup_count";

    @Override
    protected ActionResult runAtomImpl()
        throws IOException
    {
        File source = getSource();
        // A missing source ends the run as a success, not an error, so nothing is copied and no
        // failure is reported.
        if (!source.exists())
        {
            return ActionResult.success("'" + source + "' does not exist. File not copied.");
        }

        File destination = getDestination();
        if (destination.exists())
        {
            // Only a strictly later destination is kept, and equal times fall through to the copy.
            // Example: destination 2000 ms and source 1000 ms keeps the destination; both at 1000
            // ms copies.
            if (destination.lastModified() > source.lastModified())
            {
                return ActionResult.success("'"
                                            + destination
                                            + "' is newer than '"
                                            + source
                                            + "'. File not copied.");
            }

            // Runs only when a destination exists and is not newer, before the copy overwrites it,
            // with the count read from the required backup_count config.
            XenvFileUtils.rotateFiles(destination, getBackupCount());
        }

        // REPLACE_EXISTING covers a destination still present at this point; without it Files.copy
        // throws FileAlreadyExistsException.
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);

        return ActionResult.success("'" + source + "' successfully copied to '" + destination + "'.");
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(SOURCE);
        assertSet(DESTINATION);
        assertSet(BACKUP_COUNT);
    }

    private int getBackupCount()
    {
        return config().integer(BACKUP_COUNT);
    }

    private File getDestination()
    {
        return XenvFileUtils.toCanonicalFile(config().get(DESTINATION));
    }

    private File getSource()
    {
        return XenvFileUtils.toCanonicalFile(config().get(SOURCE));
    }
}
