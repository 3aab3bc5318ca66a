// Stand-in for the maker's class of this name, which cannot be had: the settings inside a deployment config (JAXB).
package oracle.retail.xstore.deployment.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Download timeout (s), retries, retry interval (s), and the central download URL and its credentials. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Configuration", propOrder = {"_timeout", "_retries", "_retryInterval", "_downloadUrl",
    "_downloadUsername", "_downloadPassword"})
public class Configuration {

  @XmlElement(name = "timeout")
  private int _timeout;
  @XmlElement(name = "retries")
  private int _retries;
  @XmlElement(name = "retryInterval")
  private int _retryInterval;
  @XmlElement(name = "downloadUrl")
  private String _downloadUrl;
  @XmlElement(name = "downloadUsername")
  private String _downloadUsername;
  @XmlElement(name = "downloadPassword")
  private String _downloadPassword;

  public int getTimeout() {
    return _timeout;
  }

  public void setTimeout(int argTimeout) {
    _timeout = argTimeout;
  }

  public int getRetries() {
    return _retries;
  }

  public void setRetries(int argRetries) {
    _retries = argRetries;
  }

  public int getRetryInterval() {
    return _retryInterval;
  }

  public void setRetryInterval(int argRetryInterval) {
    _retryInterval = argRetryInterval;
  }

  public String getDownloadUrl() {
    return _downloadUrl;
  }

  public void setDownloadUrl(String argDownloadUrl) {
    _downloadUrl = argDownloadUrl;
  }

  public String getDownloadUsername() {
    return _downloadUsername;
  }

  public void setDownloadUsername(String argDownloadUsername) {
    _downloadUsername = argDownloadUsername;
  }

  public String getDownloadPassword() {
    return _downloadPassword;
  }

  public void setDownloadPassword(String argDownloadPassword) {
    _downloadPassword = argDownloadPassword;
  }
}
