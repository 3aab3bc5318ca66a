/*
 * Exposes the configured start/stop menu entries under /appcontrol. It lists them locally with a
 * live running status, fetches another register's list, and runs a start or stop action either
 * locally through ActionFactory or on a register's engine over IPC. Items arrive through
 * setStartStopItems, and init() must then run, because it drops disabled entries, translates names
 * and builds the allowed-action set that both POST endpoints check. Register-specific calls look
 * the register up in RegistrationDataManager to get its host and environment port.
 */
package oracle.retail.xenvironment.webui.rest;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import dtv.ipc.HostInfo;
import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.client.Client;
import dtv.ipc.client.IPCClientResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.retail.xenvironment.action.ActionFactory;
import oracle.retail.xenvironment.action.ActionResult;
import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ipc.ActionService;
import oracle.retail.xenvironment.ipc.AppControlService;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.util.IpcMessageHelper;
import oracle.retail.xenvironment.util.ProcessUtil;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.StartStopMenuItemsMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Provides programmatic access to the Start/Stop menu items.
 */
@Component
@Path("/appcontrol")
public class StartStopMenuResource {

    protected static final String URI = "/appcontrol";

    private static final Logger LOG = LogManager.getLogger(StartStopMenuResource.class);

    /**
     * Private copy of the configured items made by setStartStopItems; init() removes disabled
     * entries from it and replaces each app name with its translation.
     */
    private List<StartStopItem> _startStopItems;

    /**
     * The start and stop action names of every enabled item, built by init(); both POST endpoints
     * reject any name not in it with 403. It stays null until init() runs.
     */
    private Set<String> _validActions;

    @Inject
    private ActionFactory _actionFactory;

    @Inject
    private Provider<Client> _ipcClientProvider;

    @Inject
    private RegistrationDataManager _registrationManager;

    @Inject
    private IpcMessageHelper _ipcMessageHelper;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Builds a fresh snapshot on each call: every stored item is copied with its running flag
     * computed now, so status checks never change the stored items.
     */
    public List<StartStopItem> getStartStopMenuItems() {
        return _startStopItems.stream()
                .map(StartStopItem::forCurrentStatus)
                .collect(Collectors.toList());
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getStartStopMenuList() {
        return Response.ok(getStartStopMenuItems(), MediaType.APPLICATION_JSON).build();
    }

    /**
     * Unlike the devices lookup, an unregistered register gets 404 here. The response map comes
     * either from the websocket messenger or from an IPC call to the register's /appcontrol
     * endpoint, chosen by the same temporary-store or extension-store-server test, and
     * AppControlService turns it into the entity.
     */
    @Path("/{regNum}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getStartStopMenuListByRegister(@PathParam("regNum") final long argRegNum) throws IOException {
        SystemInformation remoteSysInfo = _registrationManager.getDataForRegister(argRegNum);
        if (remoteSysInfo == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        Map<String, String> response = null;
        if (_xenvConfig.isTempStoreRegister() || remoteSysInfo.isExtensionStoreServer()) {
            LOG.info("Fetching StartStop Menu Items of register {} over websocket", argRegNum);
            response = XenvWebSocketMessenger.getInstance().sendXenvMessageAndWait(
                    new StartStopMenuItemsMessage())
                    .getResponseData();
        } else {
            try {
                IHostConnectInfo connectionInfo = HostInfo.make(remoteSysInfo.getHostName(), remoteSysInfo.getEnvPort());
                Client ipcClient = _ipcClientProvider.get();
                ipcClient.setConnectionEndpoint(connectionInfo, "/appcontrol");

                LOG.info("Fetching StartStop Menu Items of register {} over IPC", argRegNum);
                IPCClientResponse ipcResponse = ipcClient.call();
                response = ipcResponse.getParamMap();
            }
            catch (IPCException ex) {
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }
        }
        return Response.status(Response.Status.OK)
                .entity(AppControlService.readFromResponse(response))
                .build();
    }


    /**
     * Must run after setStartStopItems and before any POST is handled. Disabled items are dropped
     * first, so their actions never enter the allowed set; for example, items A(start1, stop1) and
     * disabled B(start2, stop2) leave {start1, stop1}. Names are translated once here, so later
     * listings show the translated text.
     */
    public void init() {
        _startStopItems.removeIf(StartStopItem::isDisabled);
        Set<String> validActions = new HashSet<>();
        _startStopItems.forEach(item -> {
            item.setAppName(TranslationHelper.tr(item.getAppName()));
            validActions.add(item.getStartAction());
            validActions.add(item.getStopAction());
        });
        // The set is stored unmodifiable; request handling only reads it.
        _validActions = Collections.unmodifiableSet(validActions);
    }

    /**
     * Runs an allowed action on this machine with no extra arguments and returns its ActionResult
     * with 200 whatever the action's outcome. A name outside the allowed set gets 403 with an
     * error ActionResult, which is also logged.
     */
    @POST
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response runStartStopAction(@FormParam("name") final String argActionName) {
        if (!_validActions.contains(argActionName)) {
            ActionResult err = ActionResult.error("That action is not allowed from application control.");
            LOG.error(err.getMessage());
            return Response.status(Response.Status.FORBIDDEN).entity(err).build();
        }
        return Response.ok(_actionFactory.executeAction(argActionName, Optional.empty(), Optional.empty())).build();
    }


    /**
     * The allowed-set check comes before the register lookup, so a disallowed name gets 403 even
     * for an unknown register, while an allowed name for an unknown register gets 404. This path
     * always uses IPC, sending the action name with an empty parameter map to the register's
     * engine; ActionService reads the reply, and an IPC failure gives an empty 500.
     */
    @POST
    @Path("/{regNum}")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_JSON)
    public Response runStartStopActionForRegister(@FormParam("name") final String argActionName,
                                                  @PathParam("regNum") final long argRegNum) throws IOException {
        if (!_validActions.contains(argActionName)) {
            ActionResult err = ActionResult.error("That action is not allowed from application control.");
            LOG.error(err.getMessage());
            return Response.status(Response.Status.FORBIDDEN).entity(err).build();
        }
        SystemInformation remoteHostInfo = _registrationManager.getDataForRegister(argRegNum);
        if (remoteHostInfo == null) {
            return Response.status(Response.Status.NOT_FOUND).build();
        }
        Map<String, String> response;
        try {
            IHostConnectInfo connectionInfo = HostInfo.make(remoteHostInfo.getHostName(), remoteHostInfo.getEnvPort());

            response = _ipcMessageHelper.sendMessageToXenvironmentEngine(connectionInfo, argActionName, new HashMap<>());
            return Response.status(Response.Status.OK)
                    .entity(ActionService.readFromResponse(response))
                    .build();
        }
        catch (IPCException ex) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Copies the list so that init() removing disabled items never touches the caller's list.
     */
    public void setStartStopItems(List<StartStopItem> argStartStopItems) {
        _startStopItems = new ArrayList<>(argStartStopItems);
    }


    /**
     * JSON view of one menu entry: appName, startAction, stopAction and running are written,
     * disabled and processName are ignored, and unknown input properties are skipped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StartStopItem {
        @JsonProperty("appName")
        private String _appName;

        @JsonProperty("startAction")
        private String _startAction;

        @JsonProperty("stopAction")
        private String _stopAction;

        @JsonIgnore
        private boolean _disabled;

        @JsonIgnore
        private String[] _processName;

        @JsonProperty("running")
        private boolean _running;

        /**
         * Copies the name, process names and both actions, then sets running from a live process
         * check; the disabled flag is not copied and stays false on the copy.
         */
        @JsonIgnore
        public StartStopItem forCurrentStatus() {
            StartStopItem item = new StartStopItem();
            item.setAppName(getAppName());
            item.setProcessName(getProcessName());
            item.setRunning(areProcessesRunning(getProcessName()));
            item.setStartAction(getStartAction());
            item.setStopAction(getStopAction());
            return item;
        }

        public String getAppName() {
            return _appName;
        }

        @JsonIgnore
        public boolean isDisabled() {
            return _disabled;
        }

        public void setAppName(final String argAppName) {
            _appName = argAppName;
        }

        @JsonIgnore
        public void setDisabled(final boolean argDisabled) {
            _disabled = argDisabled;
        }

        public void setProcessName(final String[] argProcessName) {
            _processName = argProcessName;
        }

        public void setRunning(final boolean argRunning) {
            _running = argRunning;
        }

        public void setStartAction(final String argStartAction) {
            _startAction = argStartAction;
        }

        public void setStopAction(final String argStopAction) {
            _stopAction = argStopAction;
        }

        String[] getProcessName() {
            return _processName;
        }

        String getStartAction() {
            return _startAction;
        }

        String getStopAction() {
            return _stopAction;
        }

        /**
         * True only when every listed process is running, checked in order and stopping at the
         * first one that is not; for example, [a, b] with b stopped gives false, and an empty
         * array gives true.
         */
        private boolean areProcessesRunning(final String[] argProcessNames) {
            for (String process : argProcessNames) {
                if (!ProcessUtil.isProcessRunning(process)) {
                    return false;
                }
            }
            return true;
        }
    }
}
