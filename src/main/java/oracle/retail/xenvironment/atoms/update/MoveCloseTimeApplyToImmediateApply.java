package oracle.retail.xenvironment.atoms.update;

import dtv.util.FileUtils;
import dtv.util.NioFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.deployment.DeploymentRetriever;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xstore.deployment.manifest.ApplicationPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Moves all of the store-close source files into the immediate source directory to be applied.
 */
public class MoveCloseTimeApplyToImmediateApply extends Atom {

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private DeploymentRetriever _deploymentRetriever;
    @Inject
    private UpdateHelper _updateHelper;

    /**
     * Moves, for each category, the store close updates into the immediate source directory of the same category
     *
     * @return "moved" results
     * @throws IOException on any error
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        // Passed through the recursion in moveContents; it counts entries moved as a whole, not
        // directories that are recreated.
        AtomicInteger count = new AtomicInteger();
        for (String category : _updateHelper.getCategories()) {
            LOG.info("Moving source files from store-close-apply to immediate-apply for {}", category);
            File from = _updateHelper.getSourceDirectory(category, ApplicationPriority.STORE_CLOSE);
            File to = _updateHelper.getSourceDirectory(category, ApplicationPriority.IMMEDIATE);
            File closeSourceReadyMarker = _updateHelper.getReadyMarkerFile(category, ApplicationPriority.STORE_CLOSE);
            // A missing path or source directory skips the move, but the marker check below still
            // runs for the category.
            if (to != null && from != null && from.exists()) {
                LOG.info("Moving files from {} to {} for {}", from, to, category);
                moveContents(from, to, false, count, closeSourceReadyMarker);
            } else {
                LOG.info("Skipping move from {} to {} for {}", from, to, category);
            }
            // After the contents of the STORE_CLOSE source directory are moved, if the directory contains only the ready marker file, delete the marker file
            if (closeSourceReadyMarker != null && closeSourceReadyMarker.exists() && from.listFiles().length == 1) {
                Files.delete(closeSourceReadyMarker.toPath());
            }
        }
        return ActionResult.success("Moved " + count + " files from store-close source location to immediate source location.");
    }

    /**
     * Does nothing.
     */
    @Override
    protected void validateConfigs() {

    }

    /**
     * Moves all files from one directory to a second directory, skipping files of incompletely downloaded deployments.
     *
     * @param argSource source directory
     * @param argDestination destination directory
     * @param argClean indicates if the source directory should be removed
     * @param argCount a counter used to increment a value each time a file is moved
     * @param argSourceReadyMarker a reference to the ready marker file in the source directory
     * @throws IOException on any error
     */
    private void moveContents(File argSource, File argDestination, boolean argClean, AtomicInteger argCount, File argSourceReadyMarker) throws IOException {
        // listFiles returns null when argSource is not a directory, so null marks an entry to move
        // as a unit.
        File[] contents = argSource.listFiles();
        // Captured before moving so the destination keeps the source timestamp.
        long lastModified = argSource.lastModified();
        if (contents == null) {
            List<Long> nonDownloadedDeploymentIds = _deploymentRetriever.getNonDownloadedDeploymentsIdList();
            // Files of deployments still downloading stay in the source directory.
            if (XenvFileUtils.isIncompleteDeploymentFile(argSource, nonDownloadedDeploymentIds)) {
                LOG.warn(() -> argSource + " is part of a incompletely downloaded deployment. Will not process.");
            } else {
                LOG.info("Moving {} to {}", argSource, argDestination);
                NioFileUtils.move(argSource, argDestination);
                argCount.incrementAndGet();
                // Copy ready marker to the same place as the destination location
                if (argSourceReadyMarker != null && argSourceReadyMarker.exists()) {
                    FileUtils.copyFile(argSourceReadyMarker,
                        new File(argDestination.getParent(), argSourceReadyMarker.getName()));
                }
            }
        } else {
            // Directories are recreated and recursed into; nested calls pass argClean=true so
            // emptied subdirectories are removed, while the top-level source directory is kept.
            FileUtils.buildDirectoryAsNeeded(argDestination);
            for (File sourceFile : contents) {
                // Do not move ready marker from the source to destination. Will be copied later
                if (!sourceFile.equals(argSourceReadyMarker)) {
                    moveContents(sourceFile, new File(argDestination, sourceFile.getName()), true, argCount, argSourceReadyMarker);
                }
            }
            // delete fails on a directory that still holds skipped files; this is only logged.
            if (argClean && !argSource.delete()) {
                LOG.warn("Unable to delete " + argSource);
            }
        }
        argDestination.setLastModified(lastModified);
    }
}
