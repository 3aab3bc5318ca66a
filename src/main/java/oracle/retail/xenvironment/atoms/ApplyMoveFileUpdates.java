/*
 * Moves every staged file that matches the filter from the staging directory into the destination
 * directory. It can strip deployment info from the name and rotates backups of the file being
 * replaced. Files whose names carry a deployment ID get a SUCCESS FILE_APPLIED message in the
 * Xcenter event queue. After the loop, a configured follow-up action is routed through
 * ActionFactory, but only when at least one file moved and should_run_action is not false. A
 * missing staging directory counts as success with nothing to apply.
 */
package oracle.retail.xenvironment.atoms;

import com.google.common.base.Strings;

import dtv.util.FileUtils;
import dtv.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.deployment.DeploymentFileStatus;
import oracle.retail.xenvironment.deployment.DeploymentPhase;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An atom to apply updates to an existing file system structure/environment.
 */
public class ApplyMoveFileUpdates extends Atom {

    public static final String       FILTER                   = "filter";
    public static final String       STAGING_DIRECTORY        = "staging_directory";
    public static final String       DESTINATION_DIRECTORY    = "destination_directory";
    public static final String       STRIP_DEPLOYMENT_INFO    = "strip_deployment_info";
    public static final String       ACTION_TO_RUN            = "action_to_run";
    public static final String       NUMBER_OF_BACKUPS        = "backups";
    public static final String       SHOULD_RUN_ACTION        = "should_run_action";
    private static final Logger      LOG                      = LogManager.getLogger();

    @Inject private XcenterEventQueue                 _eventQueue;
    @Inject private XcenterEventLogMessageFactory     _eventLogMessageFactory;
    @Inject private ActionFactory                     _actionFactory;

    /**
     * Moves the staged files into the destination directory, keeping backups of replaced files.
     */
    @Override
    protected ActionResult runAtomImpl() throws IOException {
        final File stagingDir = getStagingDir();
        if (!FileUtils.exists(stagingDir)) {
            return ActionResult.success("Action " + getAtomAction().getActionDescriptor().getName()
                    + " found no update files to apply.");
        }
        boolean atLeastOneUpdateWasApplied = false;
        // Regex flags of 0 mean no Pattern flags, so the filter is matched case-sensitively,
        // unlike the case-insensitive default in ApplyJarUpdates.
        for (final File stagedFile : FileUtils.getFileList(getStagingDir(), getFilter(), 0)) {

            String title = stagedFile.getName();
            LOG.debug("The title of the deployment file is \"{}\".", title);

            // When stripping is on, the destination name is the staged name with its deployment
            // info removed, and the original name is still used below for reporting.
            final String destinationFileName =
                    getStripDeploymentInfo() ? XenvFileUtils.getFilenameWithoutDeploymentInfo(stagedFile)
                            : stagedFile.getName();
            if (!destinationFileName.equals(stagedFile.getName())) {
                LOG.info("Renaming {} to {}", title, destinationFileName);
            }
            // Rotation runs before the move, so the file being replaced is kept as a backup, up to
            // the configured backup count.
            XenvFileUtils.rotateFiles(new File(getDestinationDir(), destinationFileName), getNumberOfBackups());
            // With ATOMIC_MOVE, Files.move throws when the move cannot be atomic, e.g. across file
            // stores. The IOException leaves the remaining files staged and skips the follow-up
            // action.
            Files.move(stagedFile.toPath(), getDestinationDir().toPath().resolve(destinationFileName),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);


            LOG.debug("Reporting apply status to Xcenter.");
            if (XenvFileUtils.isFileFromADeployment(title)) {
                // Reports the staged name, which still holds the deployment ID, rather than the
                // destination name.
                reportApplyStatusToXcenter(title);
            }
            else {
                LOG.debug("The file \"{}\" must not be from a deployment, since the deployment ID was not baked into the deployment file name.", title);
            }

            atLeastOneUpdateWasApplied = true;
        }

        final String actionToRun = getActionToRun();
        // All three conditions must hold: an action name is set, running is enabled, and at least
        // one file was moved.
        if (!StringUtils.isEmpty(actionToRun) && shouldRunAction() && atLeastOneUpdateWasApplied) {
            try {
                LOG.info("Action [" + actionToRun + "] is configured to run after update apply.");
                _actionFactory.routeAction(actionToRun);
            }
            catch (Exception ex) {
                // Any exception from the action is only logged; the result stays success because
                // the files are already in place.
                LOG.catching(ex);
                // something failed, but updates were successfully moved and are likely not suspect
                // continue
            }
        }

        return ActionResult.success("Successfully moved staged update files to their destination.");
    }

    /**
     * We run assertSet() on all required keys to ensure that none are missing.
     */
    @Override
    protected void validateConfigs() {
        assertSet(FILTER);
        assertSet(STAGING_DIRECTORY);
        assertSet(DESTINATION_DIRECTORY);
    }

    private String getActionToRun() {
        return config().get(ACTION_TO_RUN);
    }

    private File getDestinationDir() {
        return XenvFileUtils.toCanonicalFile(config().get(DESTINATION_DIRECTORY));
    }

    private String getFilter() {
        return config().get(FILTER, () -> "");
    }

    private int getNumberOfBackups() {
        return config().integer(NUMBER_OF_BACKUPS);
    }

    private File getStagingDir() {
        return XenvFileUtils.toCanonicalFile(config().get(STAGING_DIRECTORY));
    }

    private boolean getStripDeploymentInfo() {
        return config().bool(STRIP_DEPLOYMENT_INFO);
    }

    private void reportApplyStatusToXcenter(String relativeFile) throws IOException {
        if (Strings.isNullOrEmpty(relativeFile)) {
            return;
        }

        // The name is wrapped in a File with no directory only so the deployment ID can be parsed
        // from it.
        final Long deploymentId = XenvFileUtils.getDeploymentIdFromFilename(new File(relativeFile));

        if (deploymentId == null) {
            return;
        }

        _eventQueue.persistMessage(_eventLogMessageFactory.getNewXcenterDeploymentLogMessage(deploymentId,
                DeploymentPhase.FILE_APPLIED, relativeFile, DeploymentFileStatus.SUCCESS, ""));
    }

    private boolean shouldRunAction() {
        // Defaults to true when should_run_action is not configured.
        return config().bool(SHOULD_RUN_ACTION, () -> Boolean.TRUE);
    }

}
