package oracle.retail.xenvironment.xcenter.eventlog;

import dtv.service.req.IServiceRequest;

/**
 * The service request interface for posting a Xenvironment message to the Xcenter server event log.
 */
public interface IPostEventLogServiceRequest extends IServiceRequest {

    /**
     * Get the log message to post.
     *
     * @return the log message to post.
     */
    XcenterEventLogMessage getMessage();
}
