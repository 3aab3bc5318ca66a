package oracle.retail.xenvironment.xcenter.datetime;

import dtv.service.req.IServiceRequest;
import dtv.util.CalendarField;

import java.util.Date;

/**
 * Interface representing a request to validate the system date and time.
 */
public interface IValidateSystemDateTimeServiceRequest extends IServiceRequest {

    /**
     * Amount by which the system clock may be off.
     *
     * @return This according to {@link #getAcceptableDeltaUnit()}.
     */
    int getAcceptableDelta();

    /**
     * Get the unit by which {@link #getAcceptableDelta()} should be interpreted.
     *
     * @return The unit of the acceptable delta.
     */
    CalendarField getAcceptableDeltaUnit();

    /**
     * Get the system datetime on the client attempting to connect.
     *
     * @return System datetime on client side.
     */
    Date getClientDateTime();

    /**
     * Get the organization id.
     *
     * @return Organization id of client.
     */
    long getOrganizationId();

    /**
     * Get the retail location id.
     *
     * @return Retail location id of client.
     */
    int getRetailLocationId();

    /**
     * Get the workstation id.
     *
     * @return Workstation id of client.
     */
    long getWorkstationId();

}
