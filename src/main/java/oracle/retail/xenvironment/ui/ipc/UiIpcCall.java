package oracle.retail.xenvironment.ui.ipc;

import dtv.ipc.IHostConnectInfo;
import dtv.ipc.client.Client;
import dtv.ipc.client.IPCClientResponse;

import java.util.Map;

import javax.inject.Provider;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The Class UiIpcCall encapsulates the UI IPC client call message.
 */
public class UiIpcCall
{

    /** The endpoint. */
    private final String _endpoint;

    /** The params. */
    private final Map<String, String> _params;

    /**
     * Instantiates a new UI IPC call.
     *
     * @param argEndpoint the endpoint
     * @param argParams the params
     */
    public UiIpcCall(String argEndpoint, Map<String, String> argParams)
    {

        _endpoint = argEndpoint;
        // The map is stored as given, so later changes by the caller show up in the call and in
        // toString.
        _params = argParams;
    }

    /**
     * Calls the UI IPC interface.
     *
     * @param argHostInfo the host info
     * @param argProvider the client provider
     * @return the response IPC client response
     */
    public IPCClientResponse call(IHostConnectInfo argHostInfo, Provider<Client> argProvider)
    {

        // A client is taken from the provider on every call.
        Client ipcClient = argProvider.get();

        ipcClient.setConnectionEndpoint(argHostInfo, _endpoint);

        ipcClient.setParameterMap(_params);

        // Unlike IPCClientMessageHelper, this does not catch failures, so errors from the call
        // reach the caller.
        return ipcClient.call();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {

        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE).append("endpoint", _endpoint).append("params", _params).toString();
    }
}
