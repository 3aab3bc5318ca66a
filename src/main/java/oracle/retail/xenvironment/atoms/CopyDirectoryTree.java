package oracle.retail.xenvironment.atoms;

import dtv.ipc.ActionState;

import java.io.File;
import java.io.IOException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action to copy a directory tree from one location to another.
 */
public class CopyDirectoryTree extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    /** The destination directory to copy source to. */
    public static final String DESTINATION = "destination";

    /** Whether the destination directory should first be deleted. */
    public static final String REMOVE_DESTINATION_FIRST = "remove_destination_first";

    /** the source directory to copy */
    public static final String SOURCE = "source";

    /** the state to set if the source directory does not exist */
    public static final String STATE_IF_SOURCE_NOT_EXISTS = "state_if_source_not_exists";
 
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // A missing source yields the configured state, or ERROR when none is set, and leaves the
        // destination as it is.
        if (!getSourceDirectory().exists()) {
            return ActionResult.forState(getResultStateIfSourceNotExists(), "Source dir " + 
                getSourceDirectory() + " does not exists");
        }
        try {
            cleanDestination();
        } catch (IOException e) {
            return ActionResult.error("Unable to delete " + getDestinationDirectory(), e);
        }
        LOG.info(() -> "Copying " + getSourceDirectory() + " to " + getDestinationDirectory());
        // Without remove_destination_first, files are copied into the existing destination,
        // overwriting same-named files and keeping the rest.
        FileUtils.copyDirectory(getSourceDirectory(), getDestinationDirectory());
        return ActionResult.success("Copied " + getSourceDirectory() + " to " + getDestinationDirectory());
    }

    @Override
    protected void validateConfigs() {
        assertSet(DESTINATION);
    }

    private void cleanDestination() throws IOException {
        // A destination that does not exist is skipped, not treated as an error.
        if (shouldDeleteDestinationFirst() && getDestinationDirectory().exists()) {
            LOG.info(() -> "Deleting destination directory " + getDestinationDirectory());
            FileUtils.deleteDirectory(getDestinationDirectory());
        }
    }

    private File getDestinationDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(DESTINATION));
    }

    private ActionState getResultStateIfSourceNotExists() {
        String stateName = config().get(STATE_IF_SOURCE_NOT_EXISTS);
        if (stateName == null) {
            return ActionState.ERROR;
        }
        // An unknown state name makes ActionState.valueOf throw IllegalArgumentException.
        return ActionState.valueOf(stateName);
    }

    private File getSourceDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(SOURCE));
    }

    private boolean shouldDeleteDestinationFirst() {
        return config().bool(REMOVE_DESTINATION_FIRST);
    }

}
