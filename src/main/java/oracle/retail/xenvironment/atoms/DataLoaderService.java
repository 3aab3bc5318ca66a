/*
 * Runs the data loader by delegating to the injected utilities. It passes a configured directory,
 * a configured archive directory and the trickle flag. Both directories are required and
 * canonicalized, and the result is success whenever runDataLoader returns without throwing.
 */
package oracle.retail.xenvironment.atoms;

import java.io.File;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvDataLoaderUtils;
import oracle.retail.xenvironment.util.XenvFileUtils;

public class DataLoaderService
    extends Atom
{
    public static final String DATALOADER_DIR = "dataloader_directory";

    public static final String DATALOADER_DIR_ARCHIVE = "dataloader_directory_archive";

    public static final String TRICKLE = "trickle";

    @Inject
    private XenvDataLoaderUtils _dataLoaderUtils;

    @Override
    protected ActionResult runAtomImpl()
        throws Exception
    {
        // Any exception from the loader propagates out of runAtomImpl instead of becoming an error
        // result.
        _dataLoaderUtils.runDataLoader(getDataloaderDirectory(), getDataloaderDirectoryArchive(), isTrickle());

        return ActionResult.success("Dataloader run correctly.");
    }

    @Override
    protected void validateConfigs()
        throws Exception
    {
        assertSet(DATALOADER_DIR);
        assertSet(DATALOADER_DIR_ARCHIVE);
    }

    private File getDataloaderDirectory()
    {
        return XenvFileUtils.toCanonicalFile(config().get(DATALOADER_DIR));
    }

    private File getDataloaderDirectoryArchive()
    {
        return XenvFileUtils.toCanonicalFile(config().get(DATALOADER_DIR_ARCHIVE));
    }

    private boolean isTrickle()
    {
        // trickle is not asserted in validateConfigs, so the config object decides what an absent
        // key yields.
        return config().bool(TRICKLE);
    }
}
