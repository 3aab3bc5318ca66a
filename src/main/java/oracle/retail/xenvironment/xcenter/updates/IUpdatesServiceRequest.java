/*
 * Request contract for an updates query, identifying organization, location and workstation plus a
 * date.
 */
package oracle.retail.xenvironment.xcenter.updates;

import dtv.service.req.IServiceRequest;

import java.util.Date;

public interface IUpdatesServiceRequest extends IServiceRequest {

    Date getDate();

    long getOrganizationId();

    int getRetailLocationId();

    long getWorkstationId();
}
