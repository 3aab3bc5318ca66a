package oracle.retail.xenvironment.xcenter.datetime;

import dtv.servicex.impl.req.ServiceResponse;

import java.util.Date;

/**
 * Response object returned from Xcenter with the current date and time on the server.
 */
public class ValidateSystemDateTimeResponse extends ServiceResponse implements IValidateSystemDateTimeResponse {

    private final Date _systemDateTime;

    /**
     * Create a new ValidateSystemDateTimeResponse.
     *
     * @param argSystemDateTime The system date time from the Xcenter server.
     */
    public ValidateSystemDateTimeResponse(Date argSystemDateTime) {
        _systemDateTime = argSystemDateTime;
    }

    @Override
    public Date getSystemDateTime() {
        // Returns a copy so callers cannot change the stored server time; a null server date fails
        // here, not in the constructor.
        return (Date) _systemDateTime.clone();
    }
}
