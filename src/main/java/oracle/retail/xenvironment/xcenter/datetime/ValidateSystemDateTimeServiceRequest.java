package oracle.retail.xenvironment.xcenter.datetime;

import dtv.util.CalendarField;

import java.util.Date;
import java.util.Objects;

import oracle.retail.xenvironment.config.XenvConfig;

/**
 * Service request to validate system date and time of the client against Xcenter.
 */
public class ValidateSystemDateTimeServiceRequest implements IValidateSystemDateTimeServiceRequest {

    /**
     * All ids are read from the configuration once, at construction; later configuration changes
     * do not reach this request.
     */
    private final long _organizationId;
    private final int _retailLocationId;
    private final long _workstationId;
    private final Date _clientDateTime;
    private final int _acceptableDelta;
    private final CalendarField _acceptableDeltaUnit;

    /**
     * Create a new ValidateSystemDateTimeServiceRequest.
     *
     * @param argConfig Configuration for Xenvironment.
     * @param argCurrentDateTime Date and time to validate.
     * @param argAcceptableDelta Acceptable delta allowed between client and Xcenter server.
     * @param argAcceptableDeltaUnit Acceptable delta unit allowed between client and Xcenter server.
     * @throws NullPointerException if any parameters are {@code null}.
     */
    public ValidateSystemDateTimeServiceRequest(XenvConfig argConfig, Date argCurrentDateTime, int argAcceptableDelta,
            CalendarField argAcceptableDeltaUnit) {
        _organizationId = argConfig.getOrgId();
        _retailLocationId = argConfig.getRetailLocationId();
        // The register number serves as the workstation id.
        _workstationId = argConfig.getRegisterNumber();
        // A null date or unit throws NullPointerException at construction. The delta is stored as
        // given, with no range check.
        _clientDateTime = Objects.requireNonNull(argCurrentDateTime);
        _acceptableDelta = argAcceptableDelta;
        _acceptableDeltaUnit = Objects.requireNonNull(argAcceptableDeltaUnit);
    }

    @Override
    public int getAcceptableDelta() {
        return _acceptableDelta;
    }

    @Override
    public CalendarField getAcceptableDeltaUnit() {
        return _acceptableDeltaUnit;
    }

    @Override
    public Date getClientDateTime() {
        // Returns a copy so the stored client time cannot be changed through the getter.
        return (Date) _clientDateTime.clone();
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
