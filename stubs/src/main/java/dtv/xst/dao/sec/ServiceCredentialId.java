// Stand-in for the maker's class of this name, which cannot be had: the key of a service credential row.
package dtv.xst.dao.sec;

import dtv.data2.access.IObjectId;

import java.util.Date;

public class ServiceCredentialId implements IObjectId {
  private static final long serialVersionUID = 1L;

  private long _organizationId;
  private String _serviceId;
  private Date _effectiveDate;

  public long getOrganizationId() {
    return _organizationId;
  }

  public void setOrganizationId(long argOrganizationId) {
    _organizationId = argOrganizationId;
  }

  public String getServiceId() {
    return _serviceId;
  }

  public void setServiceId(String argServiceId) {
    _serviceId = argServiceId;
  }

  public Date getEffectiveDate() {
    return _effectiveDate;
  }

  public void setEffectiveDate(Date argEffectiveDate) {
    _effectiveDate = argEffectiveDate;
  }
}
