/*
 * Downloads from Xcenter the pending deployments whose download priority matches the
 * download_priority setting, and reports that priority's value in the log and in the result.
 */
package oracle.retail.xenvironment.atoms;

import java.io.IOException;

import javax.inject.Inject;
import javax.xml.bind.JAXBException;

import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.deployment.DeploymentRetriever;
import oracle.retail.xstore.deployment.manifest.DeploymentPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Downloads all of the pending deployments with the given download priority from Xcenter.
 */
public class GetPendingDeployments extends Atom {
    private static final Logger LOG = LogManager.getLogger();

    public static final String DOWNLOAD_PRIORITY = "download_priority";

    @Inject
    private DeploymentRetriever _deploymentRetriever;

    @Override
    protected ActionResult runAtomImpl() throws IOException, JAXBException {
        LOG.info(() -> "Downloading pending deployments with download priority "
                + getDeploymentPriority().value());
        // The deployment files are fetched from Xcenter before downloadDeployments runs, and
        // downloadDeployments then downloads those for the configured priority.
        _deploymentRetriever.getDeploymentFilesFromXcenter();
        _deploymentRetriever.downloadDeployments(getDeploymentPriority());
        return ActionResult
                .success("Got pending deployments for download priority " + getDeploymentPriority().value());
    }

    @Override
    protected void validateConfigs() {
        // Resolving the priority here makes any failure of DeploymentPriority.fromValue on a
        // missing or unknown value surface during validation rather than in the middle of a run.
        getDeploymentPriority();
    }

    private DeploymentPriority getDeploymentPriority() {
        return DeploymentPriority.fromValue(config().get(DOWNLOAD_PRIORITY));
    }

}
