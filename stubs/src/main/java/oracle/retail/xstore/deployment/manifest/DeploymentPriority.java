// Stand-in for the maker's enum of this name, which cannot be had: when a deployed file is downloaded.
package oracle.retail.xstore.deployment.manifest;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/** When a deployment is downloaded. */
@XmlType(name = "DeploymentPriority")
@XmlEnum
public enum DeploymentPriority {
  IMMEDIATE, STORE_CLOSE;

  public String value() {
    return name();
  }

  /**
   * @param argValue a value as in {@link #value()} (blanks and case ignored)
   * @throws IllegalArgumentException for anything else
   */
  public static DeploymentPriority fromValue(String argValue) {
    for (DeploymentPriority p : values()) {
      if (argValue != null && p.value().equalsIgnoreCase(argValue.trim())) {
        return p;
      }
    }
    throw new IllegalArgumentException("Unknown deployment priority: " + argValue);
  }
}
