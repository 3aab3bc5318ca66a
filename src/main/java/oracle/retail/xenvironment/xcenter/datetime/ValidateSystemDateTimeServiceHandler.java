/*
 * Sends the client's organization, location, workstation, clock reading and allowed drift to
 * Xcenter as query parameters on a GET, then parses the plain-text reply as the server's date and
 * time. One ISO 8601 format both writes the outgoing time and reads the reply, and the response is
 * closed on every path out.
 */
package oracle.retail.xenvironment.xcenter.datetime;

import dtv.service.ServiceException;
import dtv.servicex.ServiceType;
import dtv.servicex.impl.AbstractJaxRsHandler;

import java.text.ParseException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Handler to check system date and time against configured acceptable delta.
 */
public class ValidateSystemDateTimeServiceHandler
        extends AbstractJaxRsHandler<IValidateSystemDateTimeServiceRequest, IValidateSystemDateTimeResponse> {

    /**
     * Perform validation of client date against Xcenter.
     */
    @Override
    public IValidateSystemDateTimeResponse handleService(IValidateSystemDateTimeServiceRequest argServiceRequest,
            ServiceType<IValidateSystemDateTimeServiceRequest, IValidateSystemDateTimeResponse> argServiceType) {
        // FastDateFormat is thread-safe, so this shared constant can both format the client time
        // and parse the server's answer.
        FastDateFormat dateFormat = DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT;
        // Stays null if the GET throws, which is why the finally block checks it before closing.
        Response rawResponse = null;
        try {
            try {
                rawResponse = getBaseWebTarget().queryParam("org", argServiceRequest.getOrganizationId())
                        .queryParam("loc", argServiceRequest.getRetailLocationId())
                        .queryParam("wkstn", argServiceRequest.getWorkstationId())
                        .queryParam("time", dateFormat.format(argServiceRequest.getClientDateTime()))
                        .queryParam("acceptableDelta", argServiceRequest.getAcceptableDelta())
                        .queryParam("acceptableDeltaUnit", argServiceRequest.getAcceptableDeltaUnit())
                        .request(MediaType.TEXT_PLAIN_TYPE).get();
            } catch (Exception ex) {
                // Any failure while building or sending the request leaves as the translated
                // exception, before any response exists.
                throw translateException(ex);
            }

            checkForExceptions(rawResponse);

            try {
                // The body must be a single timestamp in the same zone-bearing format, or parsing
                // fails into a ServiceException.
                return new ValidateSystemDateTimeResponse(dateFormat.parse(rawResponse.readEntity(String.class)));
            } catch (ParseException e) {
                throw new ServiceException(e);
            }
        } finally {
            if (rawResponse != null) {
                rawResponse.close();
            }
        }
    }

}
