/*
 * Carries one deployment log message for the status handler to post; the message is held as given,
 * with no null check or copy.
 */
package oracle.retail.xenvironment.xcenter.eventlog;

public class ReportDeployStatusServiceRequest implements IReportDeployStatusServiceRequest {

    private final XcenterDeploymentLogMessage _message;

    public ReportDeployStatusServiceRequest(XcenterDeploymentLogMessage argMessage) {
        _message = argMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public XcenterDeploymentLogMessage getMessage() {
        return _message;
    }

}
