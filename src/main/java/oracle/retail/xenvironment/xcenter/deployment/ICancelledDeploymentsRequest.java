package oracle.retail.xenvironment.xcenter.deployment;

import dtv.service.req.IServiceRequest;

import java.util.Date;

/**
 * The request for cancelled deployments sent directly to Xcenter to find out which deployments have been cancelled.
 */
public interface ICancelledDeploymentsRequest extends IServiceRequest {

    /**
     * Get the date from which Xcenter will check for cancelled deployments.
     *
     * @return the date from which cancellations will be checked.
     */
    Date getDate();

    /**
     * Get the organization id.
     *
     * @return the organization id to check for cancelled deployments.
     */
    long getOrganizationId();

    /**
     * Get the retail location id.
     *
     * @return the retail location id to check for cancelled deployments.
     */
    long getRetailLocationId();

}
