/*
 * The values a config path update request must supply; the workstation ID range may be null.
 */
package oracle.retail.xenvironment.xcenter.configpath;

import dtv.service.req.IServiceRequest;
import dtv.util.WorkstationIdRange;

public interface IConfigPathUpdateServiceRequest extends IServiceRequest {

    long getOrganizationId();

    int getRetailLocationId();

    long getWorkstationId();

    WorkstationIdRange getWorkstationIdRange();

}
