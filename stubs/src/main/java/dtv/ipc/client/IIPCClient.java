// Stand-in for the maker's interface of this name, which cannot be had: a reusable IPC client.
package dtv.ipc.client;

import dtv.ipc.IHostConnectInfo;

import java.util.Map;

/** An IPC client; set the target and call. {@link #call()} throws the unchecked {@code IPCException}. */
public interface IIPCClient {
  void setConnectionEndpoint(IHostConnectInfo argHost, String argEndpoint);

  void setMethod(String argMethod);

  void setParameterMap(Map<String, String> argParams);

  void setLogFullExceptions(boolean argLogFullExceptions);

  void setConnectTimeoutMillis(int argMillis);

  void setReadTimeoutMillis(int argMillis);

  void setNumberOfAttempts(int argAttempts);

  void setMillisBetweenAttempts(int argMillis);

  IPCClientResponse call();
}
