/*
 * Immutable request carrying organization, retail location, workstation and an optional
 * workstation ID range for the config path update call. make fills it from XenvConfig, uses the
 * register number as the workstation ID, and builds the range from two JVM system properties. A
 * null range tells the handler to omit the range parameters.
 */
package oracle.retail.xenvironment.xcenter.configpath;

import dtv.util.WorkstationIdRange;

import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigPathUpdateServiceRequest implements IConfigPathUpdateServiceRequest {

    private static final Logger LOG = LogManager.getLogger();

    private final long _organizationId;
    private final int _retailLocationId;
    private final long _workstationId;
    /**
     * Null when no valid range was configured; the handler then sends no range parameters.
     */
    private final WorkstationIdRange _workstationIdRange;

    public static ConfigPathUpdateServiceRequest make(XenvConfig argConfig) {

        // Integer.getInteger returns null when the system property is missing or not a valid
        // integer, so either bound may be null here.
        Integer workstationIdRangeStart = Integer.getInteger("xstore.location.mobile.workstationId.range.start");
        Integer workstationIdRangeEnd = Integer.getInteger("xstore.location.mobile.workstationId.range.end");

        WorkstationIdRange workstationIdRange = null;

        // If the range cannot be built, the request is still created and simply carries no range.
        try {
            workstationIdRange = new WorkstationIdRange(workstationIdRangeStart, workstationIdRangeEnd);
        } catch (IllegalStateException ex) {
            // The error is logged only if at least one bound was set; when both properties are
            // absent the failure is expected and stays silent.
            if (workstationIdRangeStart != null || workstationIdRangeEnd != null) {
                LOG.error(
                    "An exception occurred processing the workstation ID range to send for config path updates. No workstation ID range will be sent in the request.",
                    ex);
            }
        }

        return new ConfigPathUpdateServiceRequest(argConfig.getOrgId(), argConfig.getRetailLocationId(),
            argConfig.getRegisterNumber(), workstationIdRange);
    }

    /**
     * Constructor.
     */
    public ConfigPathUpdateServiceRequest(long argOrganizationId, int argRetailLocationId, long argWorkstationId,
        WorkstationIdRange argWorkstationIdRange) {

        _organizationId = argOrganizationId;
        _retailLocationId = argRetailLocationId;
        _workstationId = argWorkstationId;
        _workstationIdRange = argWorkstationIdRange;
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
    public int getRetailLocationId() {

        return _retailLocationId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getWorkstationId() {

        return _workstationId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public WorkstationIdRange getWorkstationIdRange() {

        return _workstationIdRange;
    }

}
