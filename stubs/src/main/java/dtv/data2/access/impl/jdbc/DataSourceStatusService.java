// Stand-in for the POS application's IPC service /setDBStatus, which cannot be had: forces a data source offline or online.
package dtv.data2.access.impl.jdbc;

import dtv.ipc.server.IIpcService;
import dtv.ipc.server.IpcRequest;

import java.util.Map;

import javax.ws.rs.BadRequestException;

/**
 * Methods {@code forceDataSourceOffline} and {@code forceDataSourceOnline} with the parameter {@code dataSourceName},
 * applied to the {@link JDBCDataSourceMgr} of the process that hosts the service.
 */
public class DataSourceStatusService implements IIpcService {
  @Override
  public Map<String, String> invoke(IpcRequest argRequest) {
    String method = argRequest.getMethod();
    if (!"forceDataSourceOffline".equals(method) && !"forceDataSourceOnline".equals(method)) {
      throw new BadRequestException("Unknown method " + method);
    }
    JDBCDataSourceMgr.getInstance().setOffline(argRequest.getParams().get("dataSourceName"),
        "forceDataSourceOffline".equals(method));
    return null;
  }
}
