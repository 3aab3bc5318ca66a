/*
 * Fetches the updates manifest from Xcenter with a GET on the handler's base target and returns
 * the response body as bytes. The organization, location and date go as query parameters; the
 * workstation id is not sent. Errors while building or sending the request are converted by
 * translateException, and the response is closed whatever happens.
 */
package oracle.retail.xenvironment.xcenter.updates;

import dtv.servicex.ServiceType;
import dtv.servicex.impl.AbstractJaxRsHandler;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.time.DateFormatUtils;

public class UpdatesServiceHandler extends AbstractJaxRsHandler<IUpdatesServiceRequest, IUpdatesServiceResponse> {
    private static final String PARAM_ORG_ID = "org";
    private static final String PARAM_RTL_LOC_ID = "loc";
    private static final String PARAM_DATE = "date";

    @Override
    public IUpdatesServiceResponse handleService(IUpdatesServiceRequest argServiceRequest,
            ServiceType<IUpdatesServiceRequest, IUpdatesServiceResponse> argServiceType) {
        Response rawResponse = null;
        try {
            try {
                rawResponse = getBaseWebTarget().queryParam(PARAM_ORG_ID, argServiceRequest.getOrganizationId())
                        .queryParam(PARAM_RTL_LOC_ID, argServiceRequest.getRetailLocationId())
                        .queryParam(PARAM_DATE,
                                DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT.format(argServiceRequest.getDate()))
                        .request().get();
            } catch (Exception ex) {
                throw translateException(ex);
            }
            // This check sits outside the inner try, so whatever it throws is not passed through
            // translateException.
            checkForExceptions(rawResponse);
            return new UpdatesServiceResponse(rawResponse.readEntity(byte[].class));
        } finally {
            // rawResponse stays null when the GET itself threw, and there is then nothing to
            // close.
            if (rawResponse != null) {
                rawResponse.close();
            }

        }

    }

}
