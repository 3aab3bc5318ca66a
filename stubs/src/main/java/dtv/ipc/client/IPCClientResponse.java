// Stand-in for the maker's class of this name, which cannot be had: the parameter map answered by an IPC service.
package dtv.ipc.client;

import java.util.Collections;
import java.util.Map;

/** The answer of an IPC call: the HTTP status and the service's result map. */
public class IPCClientResponse {
  private final int _status;
  private final Map<String, String> _paramMap;

  public IPCClientResponse(int argStatus, Map<String, String> argParamMap) {
    _status = argStatus;
    _paramMap = Collections.unmodifiableMap(argParamMap);
  }

  public Map<String, String> getParamMap() {
    return _paramMap;
  }

  public int getStatus() {
    return _status;
  }

  @Override
  public String toString() {
    return "IPCClientResponse[" + _status + " " + _paramMap + "]";
  }
}
