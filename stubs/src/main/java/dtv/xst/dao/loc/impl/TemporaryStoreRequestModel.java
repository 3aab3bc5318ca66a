// Stand-in for the maker's data object, which cannot be had: a loc_temp_store_request row.
package dtv.xst.dao.loc.impl;

import dtv.data2.access.impl.AbstractDao;
import dtv.xst.dao.loc.ITemporaryStoreRequest;

import java.util.Arrays;
import java.util.List;

public class TemporaryStoreRequestModel extends AbstractDao implements ITemporaryStoreRequest {
  private static final long serialVersionUID = 1L;

  @Override
  public String getTableName() {
    return "loc_temp_store_request";
  }

  @Override
  public List<String> getKeyColumns() {
    return Arrays.asList("organization_id", "rtl_loc_id", "request_id");
  }

  @Override
  public long getRequestId() {
    return getLong("request_id");
  }

  @Override
  public String getAssignedServerHost() {
    return getString("assigned_server_host");
  }
}
