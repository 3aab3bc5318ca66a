/*
 * Posts an event log message to Xcenter as a JSON body and returns an empty ServiceResponse once
 * the raw response has been checked. The response is closed whether the call succeeds or throws.
 */
package oracle.retail.xenvironment.xcenter.eventlog;

import dtv.service.req.IServiceResponse;
import dtv.servicex.ServiceType;
import dtv.servicex.impl.AbstractJaxRsHandler;
import dtv.servicex.impl.req.ServiceResponse;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

/**
 * Handler to post a Xenvironment log message to the Xcenter server log.
 */
public class PostEventLogServiceHandler
        extends AbstractJaxRsHandler<IPostEventLogServiceRequest, IServiceResponse> {

    /**
     * {@inheritDoc}
     */
    @Override
    public IServiceResponse handleService(IPostEventLogServiceRequest argServiceRequest,
            ServiceType<IPostEventLogServiceRequest, IServiceResponse> argServiceType) {
        Response rawResponse = null;
        try {
            try {
                rawResponse = getBaseWebTarget().request().post(Entity.json(argServiceRequest.getMessage()));
            } catch (Exception ex) {
                // A send failure leaves as the translated exception, and rawResponse stays null,
                // so the finally block has nothing to close.
                throw translateException(ex);
            }

            checkForExceptions(rawResponse);
            return new ServiceResponse();
        } finally {
            if (rawResponse != null) {
                rawResponse.close();
            }
        }
    }

}
