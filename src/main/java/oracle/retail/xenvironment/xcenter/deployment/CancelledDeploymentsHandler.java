package oracle.retail.xenvironment.xcenter.deployment;

import dtv.servicex.ServiceType;
import dtv.servicex.impl.AbstractJaxRsHandler;

import java.util.List;

import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Handler used to check for deployments that have been cancelled.
 */
public class CancelledDeploymentsHandler
        extends AbstractJaxRsHandler<ICancelledDeploymentsRequest, ICancelledDeploymentsResponse> {

    /**
     * Query parameter names sent to the server: org, loc and date.
     */
    private static final String PARAM_ORG_ID = "org";
    private static final String PARAM_LOC_ID = "loc";
    private static final String PARAM_DATE = "date";

    /**
     * Handle a request to get a list of all cancelled deployments.<br/>
     * The request is sent with the query parameters org={organization-id}&loc={retail-location-id}&date={query-date}.
     * <br/>
     * The response will be a list of deployment ids that are known to be cancelled.
     */
    @Override
    public ICancelledDeploymentsResponse handleService(ICancelledDeploymentsRequest argServiceRequest,
            ServiceType<ICancelledDeploymentsRequest, ICancelledDeploymentsResponse> argServiceType) {
        Response rawResponse = null;
        try {
            try {
                // Only the calendar date is sent, as yyyy-MM-dd; the time of day is dropped.
                rawResponse = getBaseWebTarget().queryParam(PARAM_ORG_ID, argServiceRequest.getOrganizationId())
                        .queryParam(PARAM_LOC_ID, argServiceRequest.getRetailLocationId())
                        .queryParam(PARAM_DATE, DateFormatUtils.ISO_8601_EXTENDED_DATE_FORMAT
                                .format(argServiceRequest.getDate()))
                        .request().get();
            } catch (Exception ex) {
                throw translateException(ex);
            }

            // Error statuses become exceptions before the body is read.
            checkForExceptions(rawResponse);
            // The anonymous GenericType subclass keeps the List<Long> element type at runtime, so
            // the body is read as a list of deployment ids.
            return new CancelledDeploymentsResponse(rawResponse.readEntity(new GenericType<List<Long>>() {}));
        } finally {
            if (rawResponse != null) {
                rawResponse.close();
            }
        }
    }
}
