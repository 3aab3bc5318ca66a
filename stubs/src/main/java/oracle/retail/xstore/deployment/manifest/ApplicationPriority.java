// Stand-in for the maker's enum of this name, which cannot be had: when a deployed file is applied.
package oracle.retail.xstore.deployment.manifest;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/** When a deployment is applied; {@code toString()} is the name, which setting keys embed. */
@XmlType(name = "ApplicationPriority")
@XmlEnum
public enum ApplicationPriority {
  IMMEDIATE, STORE_CLOSE;
}
