/*
 * Sorts the files in a source directory into two destinations. A file whose name yields a
 * deployment ID goes to the staging directory, and every other file goes to the data loader
 * directory. Validation creates the staging directory when it is missing and rejects a staging
 * path that is not a directory, while the source and data loader paths only have to be set. Before
 * each move, any file of the same name at the destination is deleted so that the move can replace
 * it. Every directory is resolved again from config, as a canonical file, each time it is used.
 */
package oracle.retail.xenvironment.atoms;

import dtv.util.config.ConfigException;

import java.io.File;
import java.io.IOException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MoveDeploymentDownloadsToStagingDirectory extends Atom {

    private static final Logger LOG = LogManager.getLogger(MoveDeploymentDownloadsToStagingDirectory.class);

    /**
     * Config keys for the three directories, read on each access through the getters at the end of
     * the class.
     */
    private static final String SRC_DIR = "source_directory";
    private static final String STAGING_DIR = "staging_directory";
    private static final String DATALOADER_DIR = "dataloader_directory";

    // source and data loader paths are only required to be set, not validated
    @Override
    protected void validateConfigs() throws IOException {
        assertSet(STAGING_DIR);
        // A missing staging directory is created here, so the run never fails for lack of it; an
        // existing non-directory path is a config error instead.
        if (!getStagingDirectory().exists()) {
            FileUtils.forceMkdir(getStagingDirectory());
        } else {
            if (!getStagingDirectory().isDirectory()) {
                throw new ConfigException(getStagingDirectory() + " is not a directory.");
            }
        }
        assertSet(SRC_DIR);
        assertSet(DATALOADER_DIR);
    }

    @Override
    protected ActionResult runAtomImpl() throws IOException {
        File[] listOfFiles = getSourceDirectory().listFiles();
        // a null listing means nothing to move
        if (listOfFiles != null) {
            for (File file : listOfFiles) {
                // A null ID means the name holds no deployment ID, so the file goes to the data
                // loader branch below.
                Long deploymentId = XenvFileUtils.getDeploymentIdFromFilename(file);
                if (deploymentId != null) {
                    LOG.info("Moving [" + file.getAbsolutePath() + "] into staging directory ["
                            + getStagingDirectory() + "]");
                    File destFile = new File(getStagingDirectory(), file.getName());
                    // Commons IO refuses to move onto an existing file, so a stale copy from an
                    // earlier run is deleted first.
                    if (destFile.exists()) {
                        LOG.debug(() -> "Deleting destination file that already exists: " + destFile.getAbsolutePath());
                        FileUtils.forceDelete(destFile);
                    }
                    // The true flag creates the staging directory if it has disappeared since
                    // validation.
                    FileUtils.moveFileToDirectory(file, getStagingDirectory(), true);
                } else {
                    LOG.info("Moving non-deployment download file [" + file.getAbsolutePath() + "] to ["
                            + getDataloaderDirectory() + "] for later processing by data loader.");

                    // Same delete-then-move order as the staging branch, so a repeated download
                    // replaces the older file.
                    File dataloaderDestFile = new File(getDataloaderDirectory(), file.getName());
                    if (dataloaderDestFile.exists()) {
                        LOG.debug(() -> "Deleting destination file that already exists: "
                                + dataloaderDestFile.getAbsolutePath());
                        FileUtils.forceDelete(dataloaderDestFile);
                    }
                    // The data loader directory is also created on demand here, because validation
                    // only checks that its path is set.
                    FileUtils.moveFileToDirectory(file, getDataloaderDirectory(), true);
                }
            }
        }

        // Success is reported even when the source listing was null or empty and nothing moved.
        return ActionResult.success("Moved deployments into staging.");
    }

    /**
     * Each getter canonicalizes the configured path again on every call, so a config change shows
     * on the next access.
     */
    private File getDataloaderDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(DATALOADER_DIR));
    }

    private File getSourceDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(SRC_DIR));
    }

    private File getStagingDirectory() {
        return XenvFileUtils.toCanonicalFile(config().get(STAGING_DIR));
    }
}
