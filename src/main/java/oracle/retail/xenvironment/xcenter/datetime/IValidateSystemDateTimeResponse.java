package oracle.retail.xenvironment.xcenter.datetime;

import dtv.service.req.IServiceResponse;

import java.util.Date;

/**
 * Response object for a {@link IValidateSystemDateTimeServiceRequest}.
 */
public interface IValidateSystemDateTimeResponse extends IServiceResponse {

    /**
     * Get the system date time from the server.
     *
     * @return Server date and time.
     */
    Date getSystemDateTime();

}
