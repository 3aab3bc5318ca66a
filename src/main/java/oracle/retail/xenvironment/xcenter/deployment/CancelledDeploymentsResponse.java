package oracle.retail.xenvironment.xcenter.deployment;

import java.util.List;

/**
 * The response returned from Xcenter to report which deployments have been cancelled.
 */
public class CancelledDeploymentsResponse implements ICancelledDeploymentsResponse {

    private List<Long> _cancelledDeploymentIds;

    /**
     * Create a new response with a list of cancelled deployment ids.
     *
     * @param argCancelledIds List of all deployment ids that have been cancelled.
     */
    public CancelledDeploymentsResponse(List<Long> argCancelledIds) {
        // Keeps and returns the caller's list itself, so changes on either side are visible to the
        // other; null is accepted.
        _cancelledDeploymentIds = argCancelledIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Long> getCancelledDeploymentIds() {
        return _cancelledDeploymentIds;
    }

}
