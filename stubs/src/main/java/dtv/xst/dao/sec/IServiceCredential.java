// Stand-in for the maker's interface of this name, which cannot be had: credentials of a service such as IDCS (sec_service_credential) with their properties.
package dtv.xst.dao.sec;

import java.util.Date;
import java.util.List;

public interface IServiceCredential {
  long getOrganizationId();

  String getServiceId();

  Date getEffectiveDate();

  Date getExpirationDate();

  void setExpirationDate(Date argDate);

  String getUserName();

  void setUserName(String argUserName);

  String getPassword();

  void setPassword(String argPassword);

  void setCreateUserId(String argUserId);

  List<IServiceCredentialProperty> getProperties();

  /** Adds or replaces the STRING property of this code. */
  void setStringProperty(String argPropertyCode, String argValue);
}
