// Stand-in for the maker's interface of this name, which cannot be had: gives the credentials stored for a
// service (e.g. EXTENSION_STORE_XENV, IDCS).
package dtv.util.security;

import dtv.util.crypto.EncString;
import dtv.util.password.IUserCredentials;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;

public interface ICredentialProvider {
  /** @return the current credentials of the service, or null if none are stored */
  ServiceCredentials getCredentials(String argServiceId);

  /** Credentials of one service; equal when every value is equal. */
  final class ServiceCredentials implements IUserCredentials {
    private final String _serviceId;
    private final String _userName;
    private final EncString _password;
    private final Date _effectiveDate;
    private final Date _expirationDate;

    /**
     * @param argUserName the user name as stored by the provider
     * @param argPassword the password as stored by the provider
     * @param argExpirationDate null when they do not expire
     */
    public ServiceCredentials(String argServiceId, String argUserName, EncString argPassword, Date argEffectiveDate,
        Date argExpirationDate) {
      _serviceId = argServiceId;
      _userName = argUserName;
      _password = argPassword;
      _effectiveDate = argEffectiveDate;
      _expirationDate = argExpirationDate;
    }

    public String getServiceId() {
      return _serviceId;
    }

    @Override
    public String getUserName() {
      return _userName;
    }

    @Override
    public EncString getPassword() {
      return _password;
    }

    public Date getEffectiveDate() {
      return _effectiveDate;
    }

    public Optional<Date> getExpirationDate() {
      return Optional.ofNullable(_expirationDate);
    }

    private String passwordText() {
      return (_password == null) ? null : EncString.getSensitiveData(_password);
    }

    @Override
    public boolean equals(Object argOther) {
      if (!(argOther instanceof ServiceCredentials)) {
        return false;
      }
      ServiceCredentials o = (ServiceCredentials) argOther;
      return Objects.equals(_serviceId, o._serviceId) && Objects.equals(_userName, o._userName)
          && Objects.equals(passwordText(), o.passwordText()) && Objects.equals(_effectiveDate, o._effectiveDate)
          && Objects.equals(_expirationDate, o._expirationDate);
    }

    @Override
    public int hashCode() {
      return Objects.hash(_serviceId, _userName, _effectiveDate, _expirationDate);
    }

    @Override
    public String toString() {
      return "ServiceCredentials[" + _serviceId + ", " + _userName + "]";
    }
  }
}
