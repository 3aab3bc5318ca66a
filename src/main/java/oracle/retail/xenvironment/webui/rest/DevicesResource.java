/*
 * Serves device details as JSON for GET /devices and GET /devices/{regNum}. For a register known
 * to the RegistrationDataManager, it fetches that register's live system information, parses it
 * into SystemInformation and renders it through Devices. The fetch goes either over the shared
 * websocket messenger or by an IPC call to the register's host and environment port. Unknown
 * registers and the full list are answered from Devices alone.
 */
package oracle.retail.xenvironment.webui.rest;

import dtv.ipc.HostInfo;
import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.client.Client;
import dtv.ipc.client.IPCClientResponse;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ipc.SysInfoService;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.SystemInformationMessage;
import oracle.retail.xenvironment.webui.Devices;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Provides HTTP endpoint to list the devices of a store.
 */
@Path("/devices")
@Component
public class DevicesResource {

    protected static final String URI = "/devices";

    private static final Logger LOG = LogManager.getLogger();

    @Inject
    private Devices _devices;

    @Inject
    private Provider<Client> _ipcClientProvider;

    @Inject
    private RegistrationDataManager _registrationManager;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Returns 200 with device JSON whether or not the register is registered; the only other
     * outcome here is a 500 when the IPC call fails.
     */
    @Path("/{regNum}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDevice(@PathParam("regNum") final long argRegNum) throws IOException {
        SystemInformation remoteSysInfo = _registrationManager.getDataForRegister(argRegNum);
        if (remoteSysInfo != null) {
            Map<String, String> response = null;
            // The websocket route is taken when this install is a temporary store register or the
            // target register reports itself as an extension store server; otherwise a direct IPC
            // call is made.
            if (_xenvConfig.isTempStoreRegister() || remoteSysInfo.isExtensionStoreServer()) {
                LOG.info("Fetching Device information of register {} over websocket", argRegNum);
                response = XenvWebSocketMessenger.getInstance().sendXenvMessageAndWait(
                        new SystemInformationMessage("getLocalRegisterData"))
                        .getResponseData();
            } else {
                try {
                    // The client is taken from the provider for this request, pointed at the
                    // register's host and environment port under /sysinfo, and given the method
                    // name before call() is made.
                    IHostConnectInfo connectionInfo = HostInfo.make(remoteSysInfo.getHostName(), remoteSysInfo.getEnvPort());
                    Client ipcClient = _ipcClientProvider.get();
                    ipcClient.setConnectionEndpoint(connectionInfo, "/sysinfo");

                    ipcClient.setMethod("getLocalRegisterData");
                    LOG.info("Fetching Device information of register {} over IPC", argRegNum);
                    IPCClientResponse ipcResponse = ipcClient.call();
                    response = ipcResponse.getParamMap();
                }
                catch (IPCException ex) {
                    // An IPCException yields an empty 500 response.
                    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
                }
            }
            // Both routes produce a parameter map of the same shape, so the system-information
            // JSON is pulled out of it the same way and parsed before rendering.
            String sysInfoJson = SysInfoService.readFromResponse(response);
            SystemInformation sysInfo = SystemInformation.fromJson(sysInfoJson);
            return Response.status(Response.Status.OK)
                    .entity(_devices.getDeviceJson(sysInfo))
                    .build();
        }
        else {
            // A register with no registration data is not an error: Devices is asked for it by id
            // instead.
            return Response.status(Response.Status.OK)
                    .entity(_devices.getDeviceJsonById(argRegNum))
                    .build();
        }

    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDevices() throws IOException{
        return Response.status(Response.Status.OK)
                .entity(_devices.getDevicesJson())
                .build();
    }

}
