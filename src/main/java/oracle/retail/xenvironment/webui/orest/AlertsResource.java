/*
 * Exposes REST operations for alerts: listing and deleting alert marker files kept locally, and
 * listing or deleting alerts on a given register. Register operations look the register up through
 * the registration manager, then reach it either by a websocket message or by an IPC call to its
 * host and environment port, chosen by whether this system is a temporary store register or the
 * target is an extension store server. Both delete operations require an authenticated principal
 * from the request's security context, and local file deletion is confined to the configured
 * marker directory.
 */
package oracle.retail.xenvironment.webui.orest;

import dtv.ipc.HostInfo;
import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.client.Client;
import dtv.ipc.client.IPCClientResponse;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.DELETE;
import javax.ws.rs.ForbiddenException;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ipc.AlertMarkerService;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.AlertsMessage;
import oracle.retail.xenvironment.webui.Alerts;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * AlertsResource -- provides operations to manipulate queued alerts. Provides functionality to delete and fetch alerts for a REST
 * client.
 */
@Path("/alerts")
@Component
public class AlertsResource {
    /**
     * Endpoint path handed to the IPC client when a register is called; it equals this resource's
     * own path.
     */
    protected static final String URI = "/alerts";
    private static final Logger LOG = LogManager.getLogger(AlertsResource.class);
    @Inject
    private Alerts _alerts;
    @Inject
    private XenvConfig _xenvConfig;
    @Context
    private SecurityContext _securityContext;
    @Inject
    private RegistrationDataManager _registrationManager;
    /**
     * A Provider hands out a Client per call, so each request sets its own endpoint, method and
     * parameters.
     */
    @Inject
    private Provider<Client> _ipcClientProvider;

    @DELETE
    @Path("{filename}")
    public Response deleteAlert(@PathParam("filename") String argFilename) {
        // Anonymous callers get 403 before any file path is built.
        if (_securityContext.getUserPrincipal() == null) {
            return Response.status(Status.FORBIDDEN).build();
        }
        File f = getFileFromFilename(argFilename);
        // Must run before the delete: it throws ForbiddenException, ending the method, when the
        // name resolves outside the marker directory.
        throwExceptionIfFileUnsafe(f);

        LOG.info("Deleting file: " + f);
        f.delete();
        return Response.noContent().build();
    }

    @DELETE
    @Path("{regNum}/{filename}")
    public Response deleteAlertByRegister(@PathParam("regNum") long argRegNum, @PathParam("filename") String argFilename) throws IOException {
        if (_securityContext.getUserPrincipal() == null) {
            return Response.status(Status.FORBIDDEN).build();
        }
        SystemInformation remoteSysInfo = _registrationManager.getDataForRegister(argRegNum);
        if (remoteSysInfo == null) {
            // An unknown register number gives 404 before any remote call.
            return Response.status(Status.NOT_FOUND).build();
        }
        Map<String, String> response = null;
        if (_xenvConfig.isTempStoreRegister() || remoteSysInfo.isExtensionStoreServer()) {
            LOG.info("Calling XenvWebsocket to delete alert: {} for register {}.", argFilename, argRegNum);
            // Websocket path: sends a delete AlertsMessage with the file name through the shared
            // messenger and takes the response data from its reply.
            response = XenvWebSocketMessenger.getInstance().sendXenvMessageAndWait(new AlertsMessage("delete", argFilename)).getResponseData();
        } else {
            try {
                // IPC path: the register's host name and environment port form the endpoint,
                // called with method delete and the file name under alert_id.
                IHostConnectInfo connectionInfo = HostInfo.make(remoteSysInfo.getHostName(), remoteSysInfo.getEnvPort());
                Client ipcClient = _ipcClientProvider.get();
                ipcClient.setConnectionEndpoint(connectionInfo, URI);
                ipcClient.setMethod("delete");
                Map<String, String> params = new HashMap<String, String>();
                params.put("alert_id", argFilename);
                ipcClient.setParameterMap(params);
                LOG.info("Calling IPCService to delete alert: {} for register {}.", argFilename, argRegNum);
                IPCClientResponse ipcResponse = ipcClient.call();
                response = ipcResponse.getParamMap();
            } catch (IPCException ex) {
                // An IPC failure is reported as a bare 500.
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
            }
        }
        // The remote reply is only logged; the caller gets 204 whatever it contains.
        LOG.info("Response to delete " + argFilename + " from register " + argRegNum + " is " + AlertMarkerService.readFromResponse(response));
        return Response.noContent().build();
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAlerts() throws IOException {

        Principal loggedInUser = _securityContext.getUserPrincipal();
        // Only an authenticated caller gets the detailed alert JSON; an anonymous one gets the
        // form built with fetchDetail false.
        boolean fetchDetail = false;
        if (loggedInUser != null) {
            fetchDetail = true;
        }
        return Response.status(Status.OK).entity(_alerts.getAlertJson(fetchDetail)).build();
    }

    @Path("/{regNum}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAlertsByRegister(@PathParam("regNum") long argRegNum) throws IOException {
        SystemInformation remoteSysInfo = _registrationManager.getDataForRegister(argRegNum);
        if (remoteSysInfo == null) {
            return Response.status(Status.NOT_FOUND).build();
        }
        Map<String, String> response = null;
        // Same transport choice as for deletes, here with a get message that carries no file name.
        if (_xenvConfig.isTempStoreRegister() || remoteSysInfo.isExtensionStoreServer()) {
            LOG.info("Calling XenvWebsocket to fetch alerts for register {}.", argRegNum);
            response = XenvWebSocketMessenger.getInstance().sendXenvMessageAndWait(new AlertsMessage("get", null)).getResponseData();
        } else {
            try {
                IHostConnectInfo connectionInfo = HostInfo.make(remoteSysInfo.getHostName(), remoteSysInfo.getEnvPort());
                Client ipcClient = _ipcClientProvider.get();
                ipcClient.setConnectionEndpoint(connectionInfo, URI);
                ipcClient.setMethod("get");
                LOG.info("Calling IPC to fetch alerts for register {}.", argRegNum);
                IPCClientResponse ipcResponse = ipcClient.call();
                response = ipcResponse.getParamMap();
            } catch (IPCException ex) {
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
            }
        }
        // The remote reply map is converted by AlertMarkerService.readFromResponse and returned as
        // the 200 body.
        return Response.status(Status.OK).entity(AlertMarkerService.readFromResponse(response)).build();
    }

    /**
     * Resolves the name relative to the marker directory; the name may still hold separators or ..
     * segments, which the check below rejects.
     */
    private File getFileFromFilename(String argFilename) {
        return new File(_xenvConfig.getMarkerDirectory(), argFilename);
    }

    private void throwExceptionIfFileUnsafe(File argFile) {
        // Compares path strings without normalizing: for ../x the parent is the marker path plus
        // /.., and for a/b it is the a subfolder, so both give 403; only a plain name directly
        // inside the directory passes.
        String specifiedFilePath = argFile.getAbsoluteFile().getParent();
        String markerFilePath = _xenvConfig.getMarkerDirectory().getAbsolutePath();
        if (!specifiedFilePath.equals(markerFilePath)) {
            throw LOG.throwing(new ForbiddenException("File is not in the correct directory."));
        }
    }
}
