// Stand-in for the maker's interface of this name, which cannot be had: a service registered on the IPC server.
package dtv.ipc.server;

import java.util.Map;

/**
 * Answers the requests of one IPC endpoint. The result map is turned into the HTTP answer as {@link Server}
 * documents; null counts as empty. A {@code javax.ws.rs.WebApplicationException} becomes its HTTP status.
 */
public interface IIpcService {
  Map<String, String> invoke(IpcRequest argRequest) throws Exception;
}
