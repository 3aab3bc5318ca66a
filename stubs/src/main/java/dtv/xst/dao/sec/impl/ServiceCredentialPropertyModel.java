// Stand-in for the maker's data object, which cannot be had: a sec_service_credential_p row.
package dtv.xst.dao.sec.impl;

import dtv.data2.access.impl.AbstractDao;
import dtv.xst.dao.sec.IServiceCredentialProperty;

import java.util.Arrays;
import java.util.List;

public class ServiceCredentialPropertyModel extends AbstractDao implements IServiceCredentialProperty {
  private static final long serialVersionUID = 1L;

  @Override
  public String getTableName() {
    return "sec_service_credential_p";
  }

  @Override
  public List<String> getKeyColumns() {
    return Arrays.asList("organization_id", "service_id", "effective_date", "property_code");
  }

  @Override
  public String getPropertyCode() {
    return getString("property_code");
  }

  @Override
  public String getType() {
    return getString("type");
  }

  @Override
  public String getStringValue() {
    return getString("string_value");
  }

  /** Sets the value and the type STRING. */
  public void setStringValue(String argValue) {
    set("type", PropertyType.STRING.name());
    set("string_value", argValue);
  }
}
