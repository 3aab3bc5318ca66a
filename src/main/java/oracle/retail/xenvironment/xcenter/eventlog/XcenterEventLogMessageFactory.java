/*
 * Builds Xcenter log messages, filling in the organization, the location and, for event messages,
 * the register number from the injected configuration, and stamping each with the current system
 * time. Deployment messages go through one builder whose phase-specific wrappers pick the phase,
 * and event messages pass through overloads that resolve a log level name. The configuration must
 * be injected before any builder is called.
 */
package oracle.retail.xenvironment.xcenter.eventlog;

import dtv.ipc.ActionState;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.deployment.DeploymentFileStatus;
import oracle.retail.xenvironment.deployment.DeploymentPhase;

public final class XcenterEventLogMessageFactory {

    public static final String DEFAULT_CATEGORY = "dtv.xenvironment.task";

    @Inject
    private XenvConfig _xenvConfig;

    public XcenterDeploymentLogMessage getNewXcenterDeploymentLogMessage(long argDeploymentId,
            DeploymentPhase argDeploymentPhase,
            String argRelativeFilePath,
            DeploymentFileStatus argFileStatus,
            CharSequence argDetails) {

        // Details must be non-null because toString is called on it; the message constructor then
        // validates the fields for the given phase.
        return new XcenterDeploymentLogMessage(_xenvConfig.getOrgId(), argDeploymentId,
                _xenvConfig.getRetailLocationId(), System.currentTimeMillis(), argDeploymentPhase, argRelativeFilePath,
                argFileStatus, argDetails.toString());
    }

    public XcenterEventLogMessage getNewXcenterEventLogMessage(CharSequence argMessage, String argCategory) {
        // With no state given, the level comes from ActionState.ERROR.
        return getNewXcenterEventLogMessage(argMessage, argCategory, ActionState.ERROR);
    }

    public XcenterEventLogMessage getNewXcenterEventLogMessage(CharSequence argMessage, String argCategory, ActionState argActionState) {
        return getNewXcenterEventLogMessageImpl(argMessage, argCategory, argActionState.getLevel().name());
    }

    public XcenterDeploymentLogMessage newDeploymentFileDownloadLogMessage(long argDeploymentId, String argRelativeFilePath,
            DeploymentFileStatus argFileStatus, String argDetails) {
        return getNewXcenterDeploymentLogMessage(argDeploymentId, DeploymentPhase.FILE_DOWNLOADED, argRelativeFilePath,
                argFileStatus,
                argDetails);
    }

    public XcenterDeploymentLogMessage newDeploymentManifestDownloadLogMessage(long argDeploymentId) {
        // A manifest download has no file, so path and status are null, which validation accepts
        // only for this phase; details is empty rather than null because validation rejects null
        // details.
        return getNewXcenterDeploymentLogMessage(argDeploymentId, DeploymentPhase.MANIFEST_DOWNLOADED, null, null, "");
    }

    private XcenterEventLogMessage getNewXcenterEventLogMessageImpl(CharSequence argMessage, String argCategory, String argLevel) {
        long orgId = _xenvConfig.getOrgId();
        long retailLocationId = _xenvConfig.getRetailLocationId();
        long registerNumber = _xenvConfig.getRegisterNumber();

        return new XcenterEventLogMessage(orgId, retailLocationId, registerNumber, argMessage.toString(),
                argCategory, argLevel, System.currentTimeMillis());
    }
}
