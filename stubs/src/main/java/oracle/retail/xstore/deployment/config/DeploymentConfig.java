// Stand-in for the maker's class of this name, which cannot be had: the deployment config document (JAXB root).
package oracle.retail.xstore.deployment.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** Deployment download settings (see package doc for the XML). */
@XmlRootElement(name = "DeploymentConfig")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeploymentConfig")
public class DeploymentConfig {

  @XmlElement(name = "configuration", required = true)
  private Configuration _configuration;

  public Configuration getConfiguration() {
    return _configuration;
  }

  public void setConfiguration(Configuration argConfiguration) {
    _configuration = argConfiguration;
  }
}
