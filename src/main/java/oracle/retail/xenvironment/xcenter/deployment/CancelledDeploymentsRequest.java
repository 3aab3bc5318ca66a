package oracle.retail.xenvironment.xcenter.deployment;

import java.util.Date;
import java.util.Objects;

import oracle.retail.xenvironment.config.XenvConfig;

/**
 * Service request implementation to confirm that a deployment is cancelled.<br/>
 * The request will send the organization id, retail location id, and date from which to get a list of deployment ids
 * that have been cancelled.
 */
public class CancelledDeploymentsRequest implements ICancelledDeploymentsRequest {

    private final long _organizationId;
    private final long _retailLocationId;
    private final Date _date;

    /**
     * Create an CancelledDeploymentsRequest.
     *
     * @param argConfig Configuration for Xenvironment.
     * @param argDate The date from which to check for cancelled deployments.
     */
    public CancelledDeploymentsRequest(XenvConfig argConfig, Date argDate) {
        // Org and location are read from the configuration once; a null configuration throws
        // NullPointerException here.
        _organizationId = argConfig.getOrgId();
        _retailLocationId = argConfig.getRetailLocationId();
        // A null date fails at once rather than later, when the handler formats it.
        _date = Objects.requireNonNull(argDate);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDate() {
        // Returns a copy so callers cannot change the stored date.
        return (Date) _date.clone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getOrganizationId() {
        return _organizationId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getRetailLocationId() {
        return _retailLocationId;
    }
}
