/*
 * Creates the configured directory, including any missing parents, and reports the outcome as a
 * result instead of throwing.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;

/**
 * This atom creates a directory with specified name.
 */
public class MakeDirectory extends Atom {

    public static final String DIRECTORY = "directory";


    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() {
        File dir = getDirectory();

        // A regular file at the path is an error; it is never replaced.
        if (dir.exists() && !dir.isDirectory()) {
            return ActionResult.error("Path exists but is not a directory - [" + dir.getAbsolutePath() + "]");
        }

        if (!dir.exists()) {
            try {
                // forceMkdir also creates missing parent directories. Any exception it throws is
                // caught and returned as an error result that carries the exception.
                FileUtils.forceMkdir(dir);
                return ActionResult.success("Created directory [" + dir.getAbsolutePath() + "]");
            } catch (Exception ex) {
                return ActionResult.error("Unable to create directory [" + dir.getAbsolutePath() + "]", ex);
            }
        }

        // An existing directory counts as success, so repeated runs do not fail.
        return ActionResult.success("Directory [" + dir.getAbsolutePath() + "] already exists.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        assertSet(DIRECTORY);
    }

    /**
     * Gets the directory name.
     */
    private File getDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(DIRECTORY));
    }
}
