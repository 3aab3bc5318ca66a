/*
 * Accepts any IPC request, does nothing with it and always returns null instead of a result map.
 */
package oracle.retail.xenvironment.ipc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

public class UpdateRssPushService
implements IIpcService {

  @Override
  public Map<String, String> invoke(IpcRequest argRequest)
  throws Exception {

    return null;
  }
}
