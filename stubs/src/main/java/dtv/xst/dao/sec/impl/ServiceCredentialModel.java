// Stand-in for the maker's data object, which cannot be had: a sec_service_credential row; its properties are read on first use and saved with it.
package dtv.xst.dao.sec.impl;

import dtv.data2.access.DataFactory;
import dtv.data2.access.IObjectId;
import dtv.data2.access.IPersistable;
import dtv.data2.access.QueryKey;
import dtv.data2.access.impl.AbstractDao;
import dtv.xst.dao.sec.IServiceCredential;
import dtv.xst.dao.sec.IServiceCredentialProperty;
import dtv.xst.dao.sec.ServiceCredentialId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceCredentialModel extends AbstractDao implements IServiceCredential {
  private static final long serialVersionUID = 1L;

  private static final QueryKey<IServiceCredentialProperty> PROPERTIES_BY_ID =
      new QueryKey<>("SERVICE_CREDENTIAL_PROPERTIES_BY_ID", IServiceCredentialProperty.class);

  /** Null until read from the database (rows loaded by a query) or first set. */
  private List<IServiceCredentialProperty> _properties;

  @Override
  public String getTableName() {
    return "sec_service_credential";
  }

  @Override
  public List<String> getKeyColumns() {
    return Arrays.asList("organization_id", "service_id", "effective_date");
  }

  @Override
  public void setObjectId(IObjectId argId) {
    ServiceCredentialId id = (ServiceCredentialId) argId;
    set("organization_id", id.getOrganizationId());
    set("service_id", id.getServiceId());
    set("effective_date", id.getEffectiveDate());
    set("create_date", new Date());
    _properties = new ArrayList<>();
  }

  @Override
  public List<IPersistable> getPersistables() {
    List<IPersistable> ret = super.getPersistables();
    for (IServiceCredentialProperty p : getProperties()) {
      // The properties share the credential's key.
      AbstractDao dao = (AbstractDao) p;
      for (String key : getKeyColumns()) {
        dao.getValues().put(key, get(key));
      }
      ret.add(dao);
    }
    return ret;
  }

  @Override
  public long getOrganizationId() {
    return getLong("organization_id");
  }

  @Override
  public String getServiceId() {
    return getString("service_id");
  }

  @Override
  public Date getEffectiveDate() {
    return getDate("effective_date");
  }

  @Override
  public Date getExpirationDate() {
    return getDate("expiration_date");
  }

  @Override
  public void setExpirationDate(Date argDate) {
    set("expiration_date", argDate);
  }

  @Override
  public String getUserName() {
    return getString("user_name");
  }

  @Override
  public void setUserName(String argUserName) {
    set("user_name", argUserName);
  }

  @Override
  public String getPassword() {
    return getString("password");
  }

  @Override
  public void setPassword(String argPassword) {
    set("password", argPassword);
  }

  @Override
  public void setCreateUserId(String argUserId) {
    set("create_user_id", argUserId);
  }

  @Override
  public List<IServiceCredentialProperty> getProperties() {
    if (_properties == null) {
      Map<String, Object> params = new HashMap<>();
      params.put("argOrganizationId", getOrganizationId());
      params.put("argServiceId", getServiceId());
      params.put("argEffectiveDate", getEffectiveDate());
      _properties = new ArrayList<>(DataFactory.getObjectByQueryNoThrow(PROPERTIES_BY_ID, params));
    }
    return _properties;
  }

  @Override
  public void setStringProperty(String argPropertyCode, String argValue) {
    for (IServiceCredentialProperty p : getProperties()) {
      if (p.getPropertyCode().equals(argPropertyCode)) {
        ((ServiceCredentialPropertyModel) p).setStringValue(argValue);
        return;
      }
    }
    ServiceCredentialPropertyModel p = new ServiceCredentialPropertyModel();
    p.getValues().put("property_code", argPropertyCode);
    p.setStringValue(argValue);
    _properties.add(p);
  }
}
