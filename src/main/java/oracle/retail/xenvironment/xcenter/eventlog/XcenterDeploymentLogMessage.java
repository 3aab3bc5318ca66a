package oracle.retail.xenvironment.xcenter.eventlog;

import java.io.File;
import java.util.Objects;

import oracle.retail.xenvironment.deployment.DeploymentFileStatus;
import oracle.retail.xenvironment.deployment.DeploymentPhase;
import oracle.retail.xenvironment.util.XenvFileUtils;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Message to report deployment updates to the deployment server.<br/>
 * Message is to contain the following fields:
 * <ul>
 * <li>Id - the deployment id the message is concerning</li>
 * <li>Time - the time of the deployment phase</li>
 * <li>Org - organization id the deployment is for</li>
 * <li>Loc - retail location id the deployment is for</li>
 * <li>Deployment stage - one of {@link DeploymentPhase}</li>
 * <li>Details - A short space for the detailed error message (if an error occurred)</li>
 * <li>File name - may be null during manifest download, otherwise the path of the file without deployment info</li>
 * <li>Status - may be null during manifest download, otherwise a {@link DeploymentFileStatus}</li>
 * </ul>
 */
public class XcenterDeploymentLogMessage implements IXcenterLogMessage {

    private long org;
    private long loc;
    private long time;
    private long id;
    private DeploymentPhase phase;
    private DeploymentFileStatus status;
    private String details;
    private String path;

    /**
     * Skips validate(), so an instance made this way has null phase, status, details and path.
     */
    public XcenterDeploymentLogMessage() {
    }

    /**
     * Create an XcenterDeploymentLogMessage.
     *
     * @param argOrgId organization id the deployment is for.
     * @param argDeploymentId id of the deployment.
     * @param argRetailLocationId retail location for which the deployment is intended.
     * @param argTimestamp timestamp of when deployment phase occurred.
     * @param argDeploymentPhase the phase of the deployment.
     * @param argRelativeFilePath the relative path of the file.
     * @param argFileStatus the status of the deployment.
     * @param argDetails The details of the deployment.
     */
    public XcenterDeploymentLogMessage(long argOrgId, long argDeploymentId, long argRetailLocationId,
            long argTimestamp, DeploymentPhase argDeploymentPhase, String argRelativeFilePath,
            DeploymentFileStatus argFileStatus, String argDetails) {
        super();
        org = argOrgId;
        id = argDeploymentId;
        loc = argRetailLocationId;
        time = argTimestamp;
        phase = argDeploymentPhase;
        path = argRelativeFilePath;
        status = argFileStatus;
        details = argDetails;
        // A path belonging to a deployment is reduced to its file name without deployment info;
        // other paths, and null, are kept as given.
        if (path != null && XenvFileUtils.isFileFromADeployment(path)) {
            path = XenvFileUtils.getFilenameWithoutDeploymentInfo(new File(path));
        }
        // Runs last, after the path is rewritten, so a missing required field makes construction
        // fail with NullPointerException.
        validate();
    }

    public String getDetails() {
        return details;
    }

    public long getId() {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getLoc() {
        return loc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getOrg() {
        return org;
    }

    public String getPath() {
        return path;
    }

    public DeploymentPhase getPhase() {
        return phase;
    }

    public DeploymentFileStatus getStatus() {
        return status;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getTime() {
        return time;
    }

    /**
     * JSON-style text, used when the status handler logs a sent message.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
                .append("id", id)
                .append("phase", phase)
                .append("status", status)
                .append("details", details)
                .append("path", path)
                .append("org", org)
                .append("loc", loc)
                .append("time", time)
                .toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() {
        // Phase and details are always required, even if details is empty. Status and path may be
        // null only in MANIFEST_DOWNLOADED.
        Objects.requireNonNull(phase);

        if (phase != DeploymentPhase.MANIFEST_DOWNLOADED) {
            Objects.requireNonNull(status);
            Objects.requireNonNull(path);
        }

        Objects.requireNonNull(details);

    }

}
