/*
 * Removes staged immediate-priority files that belong to deployments Xcenter reports as cancelled.
 * It fetches the cancelled deployment ids once. For each update category, it lists the immediate
 * source directory, reads a deployment id from each file name, and force-deletes every file whose
 * id is in the cancelled list. Each deletion is then reported back to Xcenter as a cancelled file
 * that was not applied. The result is a warning when no Xcenter connection is configured, when the
 * id list is null, or when any delete fails, and success otherwise.
 */
package oracle.retail.xenvironment.atoms.update;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.deployment.DeploymentFileStatus;
import oracle.retail.xenvironment.deployment.DeploymentPhase;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.xcenter.IXcenterServices;
import oracle.retail.xenvironment.xcenter.deployment.CancelledDeploymentsRequest;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xstore.deployment.manifest.ApplicationPriority;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This atom will interrogate XCenter for deployments that have been cancelled.
 * Then it will examine the update/category/immediate for deployments that have used one of the cancelled deployment Ids.
 *
 */
public class CheckAndRemoveCancelledDeployments extends Atom {
    private static final Logger LOG = LogManager.getLogger();


    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private IXcenterServices _services;
    @Inject
    private UpdateHelper _updateHelper;
    @Inject
    private XcenterEventLogMessageFactory _xcenterEventLogMessageFactory;
    
    @Override
    protected ActionResult runAtomImpl() {
        // This is checked first, so no request for cancelled ids is made without a configured
        // connection.
        if (!XenvConfig.isXcenterConnectionConfigured()) {
            LOG.warn("Xcenter connection has not been configured, will not retrieve cancelled deployments.");
            return  ActionResult.warning("Could not retrieve cancelled deployments from Xcenter.");
        }
        List<Long> cancelledIds = getCancelledDeployments();
        boolean warn = false;
        // A null list means the ids could not be retrieved and falls through to the final warning.
        // An empty list still walks every directory but deletes nothing.
        if (cancelledIds != null) {
            Collection<String> categories = _updateHelper.getCategories();
            for (String category : categories) {
                File sourceDirectory = _updateHelper.getSourceDirectory(category, ApplicationPriority.IMMEDIATE);
                LOG.info("Checking cancelled deployments for {} from {}", category, sourceDirectory);
                // listFiles returns null when the path is not a directory or cannot be read, and
                // that case is logged like an empty directory.
                File[] listOfFiles = sourceDirectory.listFiles();
                if (listOfFiles != null && listOfFiles.length > 0) {
                    for (final File file : listOfFiles) {
                        Long deploymentId = XenvFileUtils.getDeploymentIdFromFilename(file);
                        // Files whose names carry no deployment id give null and are left in
                        // place.
                        if (deploymentId != null && cancelledIds.contains(deploymentId)) {
                            LOG.info("Deleting [" + file.getAbsolutePath() + "] as the deployment has been cancelled");
                            try {
                                FileUtils.forceDelete(file);
                                // The cancelled-file message is sent only after the delete has
                                // succeeded.
                                _services.sendDeploymentLogMessage(_xcenterEventLogMessageFactory.getNewXcenterDeploymentLogMessage(deploymentId, 
                                                                                                                                    DeploymentPhase.FILE_APPLIED, 
                                                                                                                                    XenvFileUtils.getFilenameWithoutDeploymentInfo(file), 
                                                                                                                                    DeploymentFileStatus.CANCELLED,
                                                                                                                                    "Deployment cancelled, file not applied."));
                            } catch (IOException e) {
                                // A failed delete does not stop the loop, so the remaining files
                                // are still checked, but the overall result becomes a warning.
                                LOG.warn("Could not delete a cancelled deployment file " + file.getName(), e);
                                warn = true;
                            }
                        }
                    }
                } else {
                    LOG.info("No file to process for {}", category);
                }
            }
            if (warn) {
                return ActionResult.warning("Could not delete a deployment(s) that has been cancelled.");
            }
            return ActionResult.success("Removed Cancelled deployments from respective immediate directories.");
        }
        return ActionResult.warning("Could not retrieve cancelled deployments from Xcenter.");
    }
    
    @Override
    protected void validateConfigs() {
        // no required configs
    }
    
    private List<Long> getCancelledDeployments() {
        // A new request stamped with the current time is built on every call.
        return _services.getCancelledDeploymentIds(new CancelledDeploymentsRequest(_xenvConfig, new Date()));
    }
}
