// Stand-in for the maker's class of this name, which cannot be had: the central server's answer to a store enrollment.
package oracle.retail.deployment.enrollstore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The client credentials issued to an enrolled store, read from JSON
 * {@code {"clientId":..,"clientSecret":..,"idpConnectionUrl":..,"clientAlreadyExists":..}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EnrollStoreInfo {

  private String _clientId;
  private char[] _clientSecret;
  private String _idpConnectionUrl;
  private Boolean _clientAlreadyExists;

  public String getClientId() {
    return _clientId;
  }

  public void setClientId(String argClientId) {
    _clientId = argClientId;
  }

  public char[] getClientSecret() {
    return _clientSecret == null ? null : _clientSecret.clone();
  }

  public void setClientSecret(char[] argClientSecret) {
    _clientSecret = argClientSecret == null ? null : argClientSecret.clone();
  }

  /** @return the identity provider's URL for this client */
  public String getIdpConnectionUrl() {
    return _idpConnectionUrl;
  }

  public void setIdpConnectionUrl(String argUrl) {
    _idpConnectionUrl = argUrl;
  }

  /** @return true when the store had been enrolled before; may be null */
  public Boolean getClientAlreadyExists() {
    return _clientAlreadyExists;
  }

  public void setClientAlreadyExists(Boolean argExists) {
    _clientAlreadyExists = argExists;
  }

  @Override
  public String toString() {
    return "EnrollStoreInfo[" + _clientId + ", " + _idpConnectionUrl + ", secret " + (_clientSecret == null ? "none"
        : "set") + "]";
  }
}
