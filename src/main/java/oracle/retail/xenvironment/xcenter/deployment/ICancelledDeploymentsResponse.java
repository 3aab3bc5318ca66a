package oracle.retail.xenvironment.xcenter.deployment;

import dtv.service.req.IServiceResponse;

import java.util.List;

/**
 * The response received from Xcenter asking if a deployment is cancelled.<br/>
 * The list from {@link #getCancelledDeploymentIds()} will contain deployment ids that may exist on this Xenvironment.
 */
public interface ICancelledDeploymentsResponse extends IServiceResponse {

    /**
     * Get the list of deployment ids that have been cancelled.
     *
     * @return List of deployment ids that are cancelled.
     */
    List<Long> getCancelledDeploymentIds();
}
