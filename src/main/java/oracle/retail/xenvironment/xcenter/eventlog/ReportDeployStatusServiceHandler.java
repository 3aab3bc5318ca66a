/*
 * Posts a deployment status message to Xcenter as JSON, logs it, checks the raw response and
 * returns an empty ServiceResponse, closing the response on every exit.
 */
package oracle.retail.xenvironment.xcenter.eventlog;

import dtv.service.req.IServiceResponse;
import dtv.servicex.ServiceType;
import dtv.servicex.impl.AbstractJaxRsHandler;
import dtv.servicex.impl.req.ServiceResponse;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportDeployStatusServiceHandler
        extends AbstractJaxRsHandler<IReportDeployStatusServiceRequest, IServiceResponse> {

    /**
     * Named after this class, because LogManager.getLogger() with no argument uses the calling
     * class.
     */
    private static final Logger LOG = LogManager.getLogger();

    @Override
    public IServiceResponse handleService(IReportDeployStatusServiceRequest argServiceRequest,
            ServiceType<IReportDeployStatusServiceRequest, IServiceResponse> argServiceType) {
        XcenterDeploymentLogMessage message = argServiceRequest.getMessage();

        Response rawResponse = null;
        try {
            try {
                rawResponse = getBaseWebTarget().request().post(Entity.json(argServiceRequest.getMessage()));
                // Written as soon as the POST returns, before checkForExceptions looks at the
                // response; the message's JSON-style toString supplies the text.
                LOG.info("Deployment status sent : {}", message);
            } catch (Exception ex) {
                // A send failure skips the log line and leaves rawResponse null.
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
