package oracle.retail.xenvironment.util;

import dtv.ipc.ActionState;
import dtv.ipc.HostInfo;
import dtv.ipc.IHostConnectInfo;
import dtv.ipc.IPCException;
import dtv.ipc.client.Client;
import dtv.util.NumberUtils;
import dtv.util.StringUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.RunActionMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contains IPC related methods.
 */
public class IpcMessageHelper {

    private static final Logger LOG = LogManager.getLogger(IpcMessageHelper.class);

    @Inject
    private Provider<Client> _ipcClientProvider;

    @Inject
    private RegistrationDataManager _registrationDataManager;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Sends the given message with the given SOAP parameters to all the active secondary registers. The keys represent
     * the responding register's number.
     * 
     * @param argCommand The RaC XML can be found under fw-rac-common/config/commands. The {@code argCommand} argument is
     *            the value of the name attribute used on the actions element.
     * @param argSoapParams A map of action parameters for the command being sent. The allowed key values can be found in
     *            the RaC XML under fw-rac-common/config/actions.
     * @return a map containing register number entries and response maps.
     */
    public final Map<Long, Map<String, String>> sendMessageToAllXenvironmentEngines(String argCommand,
                                                                                    Map<String, String> argSoapParams) {

        Map<Long, Map<String, String>> registerEntries = new HashMap<>();

        // The lead and inactive registers are left out. The method reference makes the data an
        // Iterable, so a plain loop can catch each register's failure on its own.
        Iterable<SystemInformation> sis = _registrationDataManager
                .getData(RegistrationDataManager.RegisterFilter.EXCLUDE_INACTIVE,
                        RegistrationDataManager.RegisterFilter.EXCLUDE_LEAD)::iterator;

        for (SystemInformation sysInfo : sis) {
            LOG.info("Sending request to " + sysInfo.getDescription());
            // A register that fails is logged and skipped, so it has no key in the result. A
            // missing register means no reply, not an empty reply.
            try {
                Map<String, String> response = sendMessageToXenvironmentEngine(sysInfo.asEngineConnectInfo(), argCommand,
                        argSoapParams);
                // A repeated register number replaces the earlier response.
                registerEntries.put(sysInfo.getRegNum(), response);
            } catch (IPCException ex) {
                LOG.warn("Could not communicate with " + sysInfo.getDescription() + ":" + ex);
            }
        }

        return registerEntries;
    }

    /**
     * Sends the given request to an IPC endpoint, logging full exceptions.
     */
    @Deprecated
    public Map<String, String> sendMessageToIPCEndpoint(IHostConnectInfo argHostInfo,
                                                        String argEndpoint,
                                                        String argMethodName,
                                                        Map<String, String> argSoapParams) {

        // Always logs full exceptions. The other overload lets the caller choose.
        return sendMessageToIPCEndpoint(argHostInfo, argEndpoint, argMethodName, argSoapParams, true);
    }

    /**
     * Sends the given request to an IPC endpoint.
     */
    public Map<String, String> sendMessageToIPCEndpoint(IHostConnectInfo argHostInfo,
                                                        String argEndpoint,
                                                        String argMethodName,
                                                        Map<String, String> argParams,
                                                        boolean argLogFullExceptions) {

        // Only the read timeout is set here. The connect timeout is left as the client provides
        // it.
        Client ipcClient = _ipcClientProvider.get();
        ipcClient.setConnectionEndpoint(argHostInfo, argEndpoint);
        ipcClient.setReadTimeoutMillis(_xenvConfig.getIPCReadTimeoutMillis());
        ipcClient.setMethod(argMethodName);
        ipcClient.setParameterMap(argParams);
        ipcClient.setLogFullExceptions(argLogFullExceptions);

        // Unlike the engine calls, exceptions from call() are neither logged nor wrapped here.
        return ipcClient.call().getParamMap();
    }

    /**
     * Performs an IPC request to the local Xstore register over the loopback address.
     * 
     * @param argEndpoint requested Xstore endpoint.
     * @param argMessageParams request parameters, if any.
     * @return The response of the request wrapped in a {@link Map}.
     */
    public Map<String, String> sendMessageToLocalXstore(String argEndpoint, Map<String, String> argMessageParams) {
        LOG.info("Sending message to Xstore (endpoint " + argEndpoint + "): " + argMessageParams);

        Client ipcClient = _ipcClientProvider.get();
        int localPort = _xenvConfig.getXstoreIpcPort();
        LOG.debug("Communicating with Xstore at localhost:" + localPort);

        // Always the loopback address and the configured Xstore IPC port with method
        // processMessage. Only the endpoint and parameters vary.
        ipcClient.setConnectionEndpoint(HostInfo.make(InetAddress.getLoopbackAddress(), localPort), argEndpoint);
        ipcClient.setMethod("processMessage");
        ipcClient.setParameterMap(argMessageParams);
        ipcClient.setLogFullExceptions(false);
        ipcClient.setConnectTimeoutMillis(_xenvConfig.getIPCConnectTimeoutMillis());
        ipcClient.setReadTimeoutMillis(_xenvConfig.getIPCReadTimeoutMillis());

        return ipcClient.call().getParamMap();
    }

    /**
     * Sends the given message with the given SOAP parameters to another Xenvironment engine and waits for the
     * response. This will throw an exception if there is an error.
     * <p>
     * If we are running a temp store (i.e. any non-pos register) the parameter will just be passed along, with the
     * assumption that it will be sent to the lead register.
     * 
     * @param argHostInfo host information where the Xenvironment engine lives.
     * @param argCommand The RaC XML can be found under <code>fw-rac-common/config/commands</code>. The
     *            {@code argCommand} argument is the value of the name attribute used on the actions element.
     * @param argSoapParams SOAP parameters
     * @return A map containing the response.
     */
    public final Map<String, String> sendMessageToXenvironmentEngine(IHostConnectInfo argHostInfo,
                                                                     String argCommand,
                                                                     Map<String, String> argSoapParams) {

        // Waits for the full response, using the configured read timeout.
        return sendMessageToXenvironmentEngine(argHostInfo,
                argCommand,
                argSoapParams,
                true,
                _xenvConfig.getIPCReadTimeoutMillis());
    }

    /**
     * Sends the given message with the given SOAP parameters to another Xenvironment engine. This will throw an
     * exception if there is an error.
     * <p>
     * If we are running a temp store (i.e. any non-pos register) the parameter will just be passed along, with the
     * assumption that it will be sent to the lead register.
     * 
     * @param argHostInfo host information where the Xenvironment engine lives.
     * @param argCmd The parameterized request command.
     * @param argParams The request parameters.
     * @param argReadTimeoutTimeUnit read timeout time unit.
     * @param argReadTimeoutValue read timeout value.
     * @return A map containing the response.
     */
    public final Map<String, String> sendMessageToXenvironmentEngine(IHostConnectInfo argHostInfo,
                                                                     String argCmd,
                                                                     Map<String, String> argParams,
                                                                     TimeUnit argReadTimeoutTimeUnit,
                                                                     int argReadTimeoutValue) {

        // Example: 30 SECONDS becomes 30000 ms. toMillis returns a long that intValueExact narrows
        // to int. toMillis saturates at Long.MAX_VALUE for huge inputs.
        return sendMessageToXenvironmentEngine(argHostInfo,
                argCmd,
                argParams,
                true,
                NumberUtils.intValueExact(argReadTimeoutTimeUnit.toMillis(argReadTimeoutValue)));
    }

    /**
     * Sends the given message with the given SOAP parameters to another Xenvironment engine without waiting for the
     * action to finish. This will throw an exception if there is an error.
     * <p>
     * If we are running a temp store (i.e. any non-pos register) the parameter will just be passed along, with the
     * assumption that it will be sent to the lead register.
     * 
     * @param argHostInfo host information where the Xenvironment engine lives.
     * @param argCmd The RaC XML can be found under fw-rac-common/config/commands. The {@code argCommand} argument is
     *            the value of the name attribute used on the actions element.
     * @param argSoapParams SOAP parameters
     * @return A map containing the response.
     */
    public final Map<String, String> sendMessageToXenvironmentEngineNoWait(IHostConnectInfo argHostInfo,
                                                                           String argCmd,
                                                                           Map<String, String> argSoapParams) {

        // Passing false selects /envAckOnly or the non-waiting web socket send, so the reply only
        // acknowledges that the action was received.
        return sendMessageToXenvironmentEngine(argHostInfo,
                argCmd,
                argSoapParams,
                false,
                _xenvConfig.getIPCReadTimeoutMillis());
    }

    /**
     * Sends the server side action status to the Xenvironment engines of all active registers.
     * 
     * @param argTask the server side action task name run, or null.
     * @param argStatus the server side action status.
     * @param argId the server side action ID.
     * @param argAction the server side action path.
     * @return A map containing the combined responses. This is never null.
     */
    public final Map<String, String> sendMessageToXstore(String argTask,
                                                         ActionState argStatus,
                                                         int argId,
                                                         String argAction) {
        Map<String, String> responses = new HashMap<>();

        // When Xenvironment is running inside a container we don't need to communicate with the actual Xcenter that
        // the data is coming from.
        if (XenvContainerUtils.isRunningInsideContainer()) {
            LOG.debug("Xenvironment is running inside a container, will not send notification to Xcenter.");
            return responses;
        }

        // Without a task identifier there is nothing to report.
        if (StringUtils.isEmpty(argTask)) {
            LOG.debug("No task identifier, not sending message");
            return responses;
        }

        // Example: task "t1", id 7 and action "a/b" give "status=<state> action=a/b task=t1 id=7".
        // A null action appears as "null".
        String argumentList = "status=" + argStatus + " action=" + argAction + " task=" + argTask + " id=" + argId;

        // The supplier defers building the message until debug logging is enabled.
        LOG.debug(() -> "Args for xenv atom: " + argumentList);

        Map<String, String> ipcParameterMap = new HashMap<>();
        ipcParameterMap.put("concurrent_ok", "true");
        ipcParameterMap.put("args", argumentList);

        // Unlike sendMessageToAllXenvironmentEngines, the lead register is included here.
        Iterable<SystemInformation> sis = _registrationDataManager
                .getData(RegistrationDataManager.RegisterFilter.EXCLUDE_INACTIVE)::iterator;
        for (SystemInformation systemInformation : sis) {
            IHostConnectInfo hostInfo = systemInformation.asEngineConnectInfo();
            LOG.debug("Sending action results to Xenvironment at " + hostInfo);

            Client ipcClient = _ipcClientProvider.get();
            ipcClient.setConnectionEndpoint(hostInfo, "/envSoapNoWait");
            ipcClient.setMethod("SendXstoreStatusMessage");
            ipcClient.setParameterMap(ipcParameterMap);
            ipcClient.setConnectTimeoutMillis(_xenvConfig.getIPCConnectTimeoutMillis());
            ipcClient.setReadTimeoutMillis(_xenvConfig.getIPCReadTimeoutMillis());

            try {
                Map<String, String> responseMap = ipcClient.call().getParamMap();
                LOG.debug(() -> "Response received: " + responseMap);
                // All replies are merged into one map. For a key returned by several registers, the
                // last register's value wins.
                responses.putAll(responseMap);
            } catch (IPCException ex) {
                LOG.warn("Could not communicate with " + systemInformation.getDescription() + ":" + ex);
            }
        }

        return responses;
    }

    /**
     * Sends the given message with the given SOAP parameters to another Xenvironment engine.
     * <p>
     * If we are running a temp store (i.e. any non-pos register) the message is sent over the web socket, and only the
     * lead register may be addressed.
     * 
     * @param argHostInfo host information where the Xenvironment engine lives.
     * @param argCmd The RaC XML can be found under fw-rac-common/config/commands. The {@code argCommand} argument is
     *            the value of the name attribute used on the actions element.
     * @param argSoapParams SOAP parameters
     * @param shouldWait Should we wait for a response or just return immediately after the request to run the action
     *            has been received by the informed environment engine.
     * @param argReadTimeoutInMillis read timeout in milliseconds.
     * @return A map containing the response.
     */
    private Map<String, String> sendMessageToXenvironmentEngine(IHostConnectInfo argHostInfo,
                                                                String argCmd,
                                                                Map<String, String> argSoapParams,
                                                                boolean shouldWait,
                                                                int argReadTimeoutInMillis) throws IPCException {

        try {

            // On a temp store register only the lead is reachable, and only through the web socket
            // messenger. The host is matched by IP address alone.
            if (_xenvConfig.isTempStoreRegister()) {
                if (argHostInfo.getIpAddress().equals(
                        _registrationDataManager.getLeadRegisterSystemInformation().getIpAddress())) {
                    if (shouldWait) {
                        return XenvWebSocketMessenger.getInstance().sendXenvMessageAndWait(new RunActionMessage(
                                argCmd, argSoapParams)).getResponseData();
                    }
                    return XenvWebSocketMessenger.getInstance().sendXenvMessage(new RunActionMessage(argCmd,
                            argSoapParams)).getResponseData();
                }
                // Thrown inside the try, so the catch below logs and wraps it like any other
                // failure.
                throw new IPCException(
                        "Attempted IPC communication from this extension store register to a non-lead at ["
                                + argHostInfo.getIpAddress() + "]");
            }

            Client ipcClient = _ipcClientProvider.get();
            // /env waits for the action to finish. /envAckOnly returns once the request to run the
            // action has been received.
            ipcClient.setConnectionEndpoint(argHostInfo, shouldWait ? "/env" : "/envAckOnly");
            ipcClient.setMethod(argCmd);
            ipcClient.setParameterMap(argSoapParams);
            ipcClient.setConnectTimeoutMillis(_xenvConfig.getIPCConnectTimeoutMillis());
            ipcClient.setReadTimeoutMillis(argReadTimeoutInMillis);
            ipcClient.setLogFullExceptions(false);

            Map<String, String> result = ipcClient.call().getParamMap();

            LOG.debug("Response: " + result);
            return result;
        } catch (IPCException | IOException ex) {
            LOG.error("Unable to send request: " + ex);
            LOG.debug("STACK TRACE:", ex);
            throw new IPCException(ex);
        }
    }
}
