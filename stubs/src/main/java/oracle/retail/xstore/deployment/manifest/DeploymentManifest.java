// Stand-in for the maker's class of this name, which cannot be had: the deployment manifest document (JAXB root).
package oracle.retail.xstore.deployment.manifest;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/** One deployment: its id and its files (see package doc for the XML). */
@XmlRootElement(name = "DeploymentManifest")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeploymentManifest", propOrder = {"_deploymentId", "_updates"})
public class DeploymentManifest {

  @XmlElement(name = "deploymentId")
  private long _deploymentId;
  @XmlElement(name = "updates")
  private Updates _updates = new Updates();

  public long getDeploymentId() {
    return _deploymentId;
  }

  public void setDeploymentId(long argDeploymentId) {
    _deploymentId = argDeploymentId;
  }

  public Updates getUpdates() {
    if (_updates == null) {
      _updates = new Updates();
    }
    return _updates;
  }

  /** The list of files. */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "Updates")
  public static class Updates {
    @XmlElement(name = "update")
    private List<Update> _update = new ArrayList<>();

    /** @return the live list */
    public List<Update> getUpdate() {
      if (_update == null) {
        _update = new ArrayList<>();
      }
      return _update;
    }
  }
}
