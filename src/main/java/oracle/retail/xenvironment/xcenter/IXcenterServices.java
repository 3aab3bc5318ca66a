package oracle.retail.xenvironment.xcenter;

import dtv.service.IService;
import dtv.service.ServiceException;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import oracle.retail.xenvironment.xcenter.configpath.IConfigPathUpdateServiceRequest;
import oracle.retail.xenvironment.xcenter.datetime.IValidateSystemDateTimeServiceRequest;
import oracle.retail.xenvironment.xcenter.deployment.ICancelledDeploymentsRequest;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterDeploymentLogMessage;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessage;
import oracle.retail.xenvironment.xcenter.updates.IDownloadServiceRequest;
import oracle.retail.xenvironment.xcenter.updates.IDownloadServiceResponse;
import oracle.retail.xenvironment.xcenter.updates.IUpdatesServiceRequest;

/**
 * Client-side operations against Xcenter. Only downloadFile, getSystemDateTime and getUpdates
 * declare ServiceException; the other methods can still report failure through unchecked
 * exceptions, which is how the shown implementation does it.
 */
public interface IXcenterServices extends IService {

    /**
     * Downloads the file referenced by the request.
     *
     * @throws ServiceException if the referenced file cannot be downloaded
     */
    IDownloadServiceResponse downloadFile(IDownloadServiceRequest argRequest) throws ServiceException;


    /**
     * Obtains the list of deployment IDs whose deployments have been cancelled.
     */
    List<Long> getCancelledDeploymentIds(ICancelledDeploymentsRequest argRequest);

    /**
     * Obtain any config path updates.
     */
    Properties getConfigPathUpdates(IConfigPathUpdateServiceRequest argRequest);

    /**
     * Retrieves the system date and time from Xcenter.
     *
     * @throws ServiceException if the date and time cannot be retrieved
     */
    Date getSystemDateTime(IValidateSystemDateTimeServiceRequest argRequest) throws ServiceException;

    /**
     * Looks for updates and returns the manifest that describes them.
     *
     * @throws ServiceException if the updates cannot be retrieved
     */
    byte[] getUpdates(IUpdatesServiceRequest argRequest) throws ServiceException;

    /**
     * Transmits the specified deployment log message to Xcenter.
     */
    void sendDeploymentLogMessage(XcenterDeploymentLogMessage argMessage);

    /**
     * Transmits the specified event log message to Xcenter.
     */
    void sendEventLogMessage(XcenterEventLogMessage argMessage);

    /**
     * Uploads the specified polling file to Xcenter.
     */
    void uploadPollingFile(File argFile);

}
