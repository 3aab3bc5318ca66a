/*
 * Sends a named action with optional parameters to the lead register, choosing the transport from
 * configuration.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.client.Client;

import java.io.IOException;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.registration.RegistrationDataManager;
import oracle.retail.xenvironment.websocket.XenvWebSocketMessenger;
import oracle.retail.xenvironment.websocket.protocol.RunActionMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XenvironmentRpcCaller {

  private static final Logger LOG = LogManager.getLogger();

  @Inject
  private XenvConfig _xenvConfig;
  @Inject
  private Provider<Client> _ipcClientProvider;
  @Inject
  private RegistrationDataManager _rdm;

  public void sendRpcRequestToLead(String argActionName, Map<String, String> argActionParams, boolean argSynchronous)
  throws IOException {

    LOG.info("Sending RPC request to lead: [{}]", argActionName);
    // Temp store registers send a RunActionMessage over the web socket, which supports only
    // fire-and-forget. A synchronous request fails with UnsupportedOperationException before
    // anything is sent.
    if (_xenvConfig.isTempStoreRegister()) {
      if (argSynchronous) {
        throw new UnsupportedOperationException("Synchronous method calls are not supported over the web socket.");
      }

      XenvWebSocketMessenger.getInstance().sendXenvMessage(new RunActionMessage(argActionName, argActionParams));
    } else {
      Client ipcClient = _ipcClientProvider.get();
      ipcClient.setMethod(argActionName);
      // Takes a client from the provider and targets the lead's engine at "/env" when synchronous,
      // or at "/envAckOnly" otherwise.
      ipcClient.setConnectionEndpoint(
              _rdm.getLeadRegisterSystemInformation().asEngineConnectInfo(), argSynchronous ? "/env" : "/envAckOnly"
      );
      // With null parameters, the client's parameter map is left as the client already has it.
      if (argActionParams != null) {
        ipcClient.setParameterMap(argActionParams);
      }

      ipcClient.call();
    }
  }
}
