package oracle.retail.xenvironment.xcenter.eventlog;

import dtv.service.req.IServiceRequest;

/**
 * Service request interface for reporting deployment status to Xcenter.
 */
public interface IReportDeployStatusServiceRequest extends IServiceRequest {
    /**
     * Get the deployment message.
     *
     * @return the deployment message.
     */
    XcenterDeploymentLogMessage getMessage();
}
