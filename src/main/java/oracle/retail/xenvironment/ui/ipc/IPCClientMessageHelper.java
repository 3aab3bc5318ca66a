/*
 * Sends IPC messages to the local environment process over the loopback address. The public
 * overloads choose a message type and method name, and each one calls the private sendMessage.
 * That method takes a fresh Client from the injected provider and points it at the configured
 * environment IPC port with the type's resource path. It then sets the method and parameters,
 * calls the client, and logs and swallows any failure.
 */
package oracle.retail.xenvironment.ui.ipc;

import dtv.ipc.HostInfo;
import dtv.ipc.client.Client;

import java.net.InetAddress;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.retail.xenvironment.config.XenvConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class IPCClientMessageHelper
{
    private static final Logger LOG = LogManager.getLogger(IPCClientMessageHelper.class);

    @Inject
    private Provider<Client> _client;
    @Inject
    private XenvConfig _xenvConfig;

    private IPCClientMessageHelper()
    {
    }

    /**
     * The given method name is sent unchanged to the run-atom resource, with no parameters.
     */
    public void sendIPCAtomMessage(String method)
    {
        sendMessage(IpcMessageType.IPC_RUN_ATOM, method, null);
    }

    public void sendMessage(IpcMessageType argIpcMessageType)
    {
        sendMessage(argIpcMessageType, argIpcMessageType.name(), null);
    }

    public void sendMessage(IpcMessageType argIpcMessageType, Map<String, String> argParams)
    {
        sendMessage(argIpcMessageType, argIpcMessageType.name(), argParams);
    }

    /**
     * An unknown name falls back to IPC_RUN_ATOM through forName but is still sent as the method,
     * so "FooAction" goes to /gui/ipcrunatom with method "FooAction".
     */
    public void sendMessage(String inputMessageType, Map<String, String> argParams)
    {
        sendMessage(IpcMessageType.forName(inputMessageType), inputMessageType, argParams);
    }

    private void sendMessage(IpcMessageType argIpcMessageType, String method, Map<String, String> inputs)
    {

        Client client = _client.get();
        client.setConnectionEndpoint(HostInfo.make(InetAddress.getLoopbackAddress(), _xenvConfig.getEnvironmentIpcPort()), argIpcMessageType.resource);
        client.setMethod(method);
        client.setParameterMap(inputs);

        try
        {
            client.call();
        }
        catch (Throwable ex)
        {
            LOG.catching(ex);
        }
    }

    public enum IpcMessageType
    {
        Initialize("/gui/xenvinit"),
        RemoveMarker("/gui"),
        AlertDetail("/gui"),
        IPC_RUN_ATOM("/gui/ipcrunatom"),
        IPC_LOCK_USER("/gui"),
        IPC_GENERATE_PASSWORD_FILE("/gui");

        private final String resource;

        /**
         * Only IllegalArgumentException is caught, so a null name still throws
         * NullPointerException from valueOf.
         */
        public static IpcMessageType forName(String argName){
            try{
                return valueOf(argName);
            } catch ( IllegalArgumentException ex) {
                return IPC_RUN_ATOM;
            }
        }

        IpcMessageType(String inputResource){
            resource = inputResource;
        }
    }
}
