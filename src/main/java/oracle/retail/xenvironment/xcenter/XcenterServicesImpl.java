/*
 * Implements the Xcenter client operations by routing each call through one generic dispatcher.
 * Every public method picks a fixed ServiceType, passes the caller's request or wraps its argument
 * in a new request object, and hands both to invoke. invoke asks the injected handler factory for
 * the handler matching that type and runs it. Query methods then unwrap one value from the typed
 * response, while the three send/upload methods ignore the response and report failure only by
 * exception. The injected factory is the only shared state and must be set before any method is
 * called.
 */
package oracle.retail.xenvironment.xcenter;

import dtv.service.req.IServiceRequest;
import dtv.service.req.IServiceResponse;
import dtv.servicex.IServiceHandler;
import dtv.servicex.IServiceHandlerFactory;
import dtv.servicex.ServiceType;
import dtv.servicex.impl.upload.FileUploadServiceRequest;
import dtv.servicex.impl.upload.IFileUploadServiceRequest;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.inject.Inject;

import oracle.retail.xenvironment.xcenter.configpath.IConfigPathUpdateServiceRequest;
import oracle.retail.xenvironment.xcenter.configpath.IConfigPathUpdateServiceResponse;
import oracle.retail.xenvironment.xcenter.datetime.IValidateSystemDateTimeResponse;
import oracle.retail.xenvironment.xcenter.datetime.IValidateSystemDateTimeServiceRequest;
import oracle.retail.xenvironment.xcenter.deployment.ICancelledDeploymentsRequest;
import oracle.retail.xenvironment.xcenter.deployment.ICancelledDeploymentsResponse;
import oracle.retail.xenvironment.xcenter.eventlog.IPostEventLogServiceRequest;
import oracle.retail.xenvironment.xcenter.eventlog.IReportDeployStatusServiceRequest;
import oracle.retail.xenvironment.xcenter.eventlog.PostEventLogServiceRequest;
import oracle.retail.xenvironment.xcenter.eventlog.ReportDeployStatusServiceRequest;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterDeploymentLogMessage;
import oracle.retail.xenvironment.xcenter.eventlog.XcenterEventLogMessage;
import oracle.retail.xenvironment.xcenter.updates.IDownloadServiceRequest;
import oracle.retail.xenvironment.xcenter.updates.IDownloadServiceResponse;
import oracle.retail.xenvironment.xcenter.updates.IUpdatesServiceRequest;
import oracle.retail.xenvironment.xcenter.updates.IUpdatesServiceResponse;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XcenterServicesImpl implements IXcenterServices {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * Each constant's generic parameters bind a request type to its response type, so invoke can
     * return the right response class without a cast at the call site; the string is the key the
     * handler factory resolves.
     */
    private static final ServiceType<IValidateSystemDateTimeServiceRequest, IValidateSystemDateTimeResponse> XCENTER_SYSTEM_DATE_TIME =
        new ServiceType("XCENTER_SYSTEM_DATE_TIME");
    private static final ServiceType<IUpdatesServiceRequest, IUpdatesServiceResponse> XCENTER_UPDATES =
        new ServiceType("XCENTER_UPDATES");
    private static final ServiceType<IDownloadServiceRequest, IDownloadServiceResponse> XCENTER_DOWNLOAD =
        new ServiceType("XCENTER_DOWNLOAD");
    private static final ServiceType<IFileUploadServiceRequest, IServiceResponse> XCENTER_POLLING_UPLOAD =
        new ServiceType("XCENTER_POLLING_UPLOAD");
    private static final ServiceType<IPostEventLogServiceRequest, IServiceResponse> XCENTER_POST_EVENT_LOG =
        new ServiceType("XCENTER_POST_EVENT_LOG");
    private static final ServiceType<IReportDeployStatusServiceRequest, IServiceResponse> XCENTER_REPORT_DEPLOY_STATUS =
        new ServiceType("XCENTER_REPORT_DEPLOY_STATUS");
    private static final ServiceType<IConfigPathUpdateServiceRequest, IConfigPathUpdateServiceResponse> XCENTER_CONFIG_PATH_UPDATE =
        new ServiceType("XCENTER_CONFIG_PATH_UPDATE");
    private static final ServiceType<ICancelledDeploymentsRequest, ICancelledDeploymentsResponse> XCENTER_FETCH_CANCELLED_DEPLOYMENTS =
        new ServiceType("XCENTER_FETCH_CANCELLED_DEPLOYMENTS");

    /**
     * Set by injection; if it is still null, invoke fails with a NullPointerException, which is
     * logged and rethrown like any other runtime failure.
     */
    @Inject
    private IServiceHandlerFactory _serviceHandlerFactory;

    /**
     * {@inheritDoc}
     */
    @Override
    public IDownloadServiceResponse downloadFile(IDownloadServiceRequest argRequest) {

        // The handler's response is returned as is, with no field pulled out, unlike the other
        // query methods.
        return invoke(XCENTER_DOWNLOAD, argRequest);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Long> getCancelledDeploymentIds(ICancelledDeploymentsRequest argRequest) {

        // The accessor is called directly on whatever the handler returns, so the list comes
        // entirely from the response object.
        return invoke(XCENTER_FETCH_CANCELLED_DEPLOYMENTS, argRequest).getCancelledDeploymentIds();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Properties getConfigPathUpdates(IConfigPathUpdateServiceRequest argRequest) {

        return invoke(XCENTER_CONFIG_PATH_UPDATE, argRequest).getProperties();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Date getSystemDateTime(IValidateSystemDateTimeServiceRequest argRequest) {

        return invoke(XCENTER_SYSTEM_DATE_TIME, argRequest).getSystemDateTime();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getUpdates(IUpdatesServiceRequest argRequest) {

        return invoke(XCENTER_UPDATES, argRequest).getManifest();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendDeploymentLogMessage(XcenterDeploymentLogMessage argMessage) {

        // The caller's message is wrapped in a new request for the deploy-status service; the
        // response is discarded.
        invoke(XCENTER_REPORT_DEPLOY_STATUS, new ReportDeployStatusServiceRequest(argMessage));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendEventLogMessage(XcenterEventLogMessage argMessage) {

        // Same pattern as deployment logging, but routed to the event-log service type.
        invoke(XCENTER_POST_EVENT_LOG, new PostEventLogServiceRequest(argMessage));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uploadPollingFile(File argFile) {

        // The file is wrapped in a generic file upload request, so the polling service type alone
        // decides where it is sent.
        invoke(XCENTER_POLLING_UPLOAD, new FileUploadServiceRequest(argFile));
    }

    /**
     * Invokes the service with the specified type and request and returns its response. Runtime exceptions are logged
     * at debug level and rethrown.
     */
    private <REQ extends IServiceRequest, RESP extends IServiceResponse> RESP invoke(ServiceType<REQ, RESP> argType,
        REQ argRequest) {

        // Only runtime exceptions are caught; anything else the handler throws would pass straight
        // through.
        try {
            IServiceHandler<REQ, RESP> handler = _serviceHandlerFactory.getServiceHandler(argType);
            return handler.handleService(argRequest, argType);
        } catch (RuntimeException ex) {
            // Log4j's throwing records the exception at debug level and returns the same instance,
            // so the caller sees the original exception unchanged.
            throw LOG.throwing(Level.DEBUG, ex);
        }
    }

}
