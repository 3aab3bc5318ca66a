/*
 * Turns leftover restart-tracking marker files into Xcenter deployment log entries. Each marker
 * whose name ends in applyTrack is read for a deployment id. When an id is found, a FILE_APPLIED
 * message with SUCCESS status is persisted to the event queue. The marker is then deleted either
 * way, so the next run does not report it again.
 */
package oracle.retail.xenvironment.atoms.update;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.atoms.Atom;
import oracle.retail.xenvironment.deployment.DeploymentFileStatus;
import oracle.retail.xenvironment.deployment.DeploymentPhase;
import oracle.retail.xenvironment.util.MarkerHelper;
import oracle.retail.xenvironment.util.XenvFileUtils;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterDeploymentLogMessage;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessageFactory;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventQueue;

import org.apache.commons.io.FileUtils;

/**
 * Scans the directory for "*.applyTrack" files on restart, retrieves the deployment id from any that are found, sends an appropriate message to Xcenter, and deletes
 * the tracker files present.
 *
 */
public class LogAppliedDeployments extends Atom {

    @Inject
    private XcenterEventLogMessageFactory _xcenterEventLogMessageFactory;
    @Inject
    private XcenterEventQueue _eventQueue;
    @Inject
    private MarkerHelper _markerHelper;

    @Override
    protected ActionResult runAtomImpl() throws JAXBException, IOException {
        // Set only when at least one message was persisted; markers that yield no deployment id
        // are deleted without counting.
        boolean sent = false;
        for (File file : _markerHelper.listMarkerFiles(".*applyTrack$")) {
            Long deploymentId = XenvFileUtils.getDeploymentIdFromFilename(file);
            if (deploymentId != null) {
                // The reported file name has the .applyTrack text removed, so a marker named
                // upgrade.zip.applyTrack is logged as upgrade.zip.
                XcenterDeploymentLogMessage msg = _xcenterEventLogMessageFactory
                    .getNewXcenterDeploymentLogMessage(deploymentId,
                                                       DeploymentPhase.FILE_APPLIED,
                                                       file.getName().replace(".applyTrack", ""),
                                                       DeploymentFileStatus.SUCCESS,
                                                       "Update was attempted during Xenvironment restart.");
                _eventQueue.persistMessage(msg);
                sent = true;
            }
            // Deletion comes after persisting, so if building or persisting the message throws,
            // the marker stays on disk and is found again on the next run.
            FileUtils.forceDelete(file);
        }
        return ActionResult.success(sent ? "Generated pending Xcenter deployment log messages." : "No Xcenter deployment logs needed to be sent.");
    }

    @Override
    protected void validateConfigs() {
        // Nothing to validate.
    }

}
