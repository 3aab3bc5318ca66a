/*
 * Fetches config path updates by issuing an HTTP GET against the handler's base target, with the
 * request's organization, location and workstation as query parameters and separateStoreOverrides
 * always true. A workstation range, when present, adds start and end parameters. Errors while
 * building or sending the call are translated; the response is checked for errors, its body read
 * as Properties, and closed in every case.
 */
package oracle.retail.xenvironment.xcenter.configpath;

import dtv.servicex.ServiceType;
import dtv.servicex.impl.AbstractJaxRsHandler;
import dtv.util.WorkstationIdRange;

import java.util.Properties;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

public class ConfigPathUpdateServiceHandler extends
                                           AbstractJaxRsHandler<IConfigPathUpdateServiceRequest, IConfigPathUpdateServiceResponse> {

    /**
     * {@inheritDoc}
     */
    @Override
    public IConfigPathUpdateServiceResponse handleService(IConfigPathUpdateServiceRequest argRequest,
        ServiceType<IConfigPathUpdateServiceRequest, IConfigPathUpdateServiceResponse> argServiceType) {

        Response rawResponse = null;

        try {
            try {
                WebTarget target = getBaseWebTarget().queryParam("org", argRequest.getOrganizationId()).queryParam(
                    "loc", argRequest.getRetailLocationId()).queryParam("wkstn", argRequest.getWorkstationId()).queryParam(
                        "separateStoreOverrides", true);

                WorkstationIdRange workstationIdRange = argRequest.getWorkstationIdRange();
                // A null range means the wkstnStart and wkstnEnd parameters are left out entirely.
                if (workstationIdRange != null) {
                    target = target.queryParam("wkstnStart", workstationIdRange.getWorkstationIdStart()).queryParam(
                        "wkstnEnd", workstationIdRange.getWorkstationIdEnd());
                }

                rawResponse = target.request().get();
            } catch (Exception ex) {
                throw translateException(ex);
            }

            // This check sits outside the inner try, so exceptions it raises are not passed
            // through translateException again.
            checkForExceptions(rawResponse);

            return new ConfigPathUpdateServiceResponse(rawResponse.readEntity(Properties.class));
        } finally {
            // The response is null when the call failed before returning, so there is nothing to
            // close then.
            if (rawResponse != null) {
                rawResponse.close();
            }
        }
    }

}
