/*
 * Creates each directory named in the "dirs" setting through FileUtils.makeDir, resolving every
 * name to a canonical file first.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.FileUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

/**
 * This action make directories with the specified names.
 */
public class MakeDirs extends Atom {

    public static final String DIRS = "dirs";


    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionResult runAtomImpl() {
        List<File> directories = getDirectories();

        // The loop stops at the first failure and returns an error for it. Directories created
        // before that failure are left in place.
        for (File dir : directories) {
            try {
                FileUtils.makeDir(dir);
            } catch (Exception ex) {
                return ActionResult.error("Failed to create " + dir.getAbsolutePath(), ex);
            }
        }

        // The success message echoes the raw configured value, not the resolved paths.
        return ActionResult.success("Created " + config().get(DIRS));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateConfigs() {
        assertSet(DIRS);
    }

    /**
     * Gets the directory names.
     */
    private List<File> getDirectories() {
        List<File> results = new LinkedList<>();
        // Entries are canonicalized and kept in configuration order, so they are created in that
        // order.
        for (String name : config().array(DIRS)) {
            results.add(XenvFileUtils.toCanonicalFile(name));
        }

        return results;
    }
}
