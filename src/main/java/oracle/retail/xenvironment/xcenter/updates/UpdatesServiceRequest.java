/*
 * Immutable updates request: the organization, location and register number are copied from
 * XenvConfig at construction, and a date is required.
 */
package oracle.retail.xenvironment.xcenter.updates;

import java.util.Date;
import java.util.Objects;

import oracle.retail.xenvironment.config.XenvConfig;

public class UpdatesServiceRequest implements IUpdatesServiceRequest {

    private final long _organizationId;
    private final int _retailLocationId;
    private final long _workstationId;
    private final Date _date;

    public UpdatesServiceRequest(XenvConfig argConfig, Date argDate ) {
        _organizationId = argConfig.getOrgId();
        _retailLocationId = argConfig.getRetailLocationId();
        _workstationId = argConfig.getRegisterNumber();
        // A null date fails here with a NullPointerException rather than later in the handler.
        _date = Objects.requireNonNull(argDate);
    }

    @Override
    public Date getDate() {
        // A copy is returned so callers cannot change the stored date.
        return (Date) _date.clone();
    }

    @Override
    public long getOrganizationId() {

        return _organizationId;
    }

    @Override
    public int getRetailLocationId() {
        return _retailLocationId;
    }

    @Override
    public long getWorkstationId() {
        return _workstationId;
    }

}
