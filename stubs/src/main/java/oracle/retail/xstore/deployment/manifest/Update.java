// Stand-in for the maker's class of this name, which cannot be had: one file of a deployment manifest (JAXB).
package oracle.retail.xstore.deployment.manifest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** One file to download and apply; the deployment id is stamped on after parsing and kept when persisted. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Update", propOrder = {"_deploymentId", "_type", "_relativeUrl", "_downloadPriority",
    "_applyPriority", "_fileHash", "_sha512"})
public class Update {

  @XmlElement(name = "deploymentId")
  private long _deploymentId;
  @XmlElement(name = "type")
  private String _type;
  @XmlElement(name = "relativeUrl", required = true)
  private String _relativeUrl;
  @XmlElement(name = "downloadPriority")
  private DeploymentPriority _downloadPriority;
  @XmlElement(name = "applyPriority")
  private ApplicationPriority _applyPriority;
  /** MD5 of the file, hex. */
  @XmlElement(name = "fileHash")
  private String _fileHash;
  /** SHA-512 of the file, hex. */
  @XmlElement(name = "sha512")
  private String _sha512;

  public long getDeploymentId() {
    return _deploymentId;
  }

  public void setDeploymentId(long argDeploymentId) {
    _deploymentId = argDeploymentId;
  }

  /** @return the deployment type, mapped to an update category by settings */
  public String getType() {
    return _type;
  }

  public void setType(String argType) {
    _type = argType;
  }

  public String getRelativeUrl() {
    return _relativeUrl;
  }

  public void setRelativeUrl(String argRelativeUrl) {
    _relativeUrl = argRelativeUrl;
  }

  public DeploymentPriority getDownloadPriority() {
    return _downloadPriority;
  }

  public void setDownloadPriority(DeploymentPriority argPriority) {
    _downloadPriority = argPriority;
  }

  public ApplicationPriority getApplyPriority() {
    return _applyPriority;
  }

  public void setApplyPriority(ApplicationPriority argPriority) {
    _applyPriority = argPriority;
  }

  public String getFileHash() {
    return _fileHash;
  }

  public void setFileHash(String argFileHash) {
    _fileHash = argFileHash;
  }

  public String getSha512() {
    return _sha512;
  }

  public void setSha512(String argSha512) {
    _sha512 = argSha512;
  }
}
