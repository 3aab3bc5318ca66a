// Stand-in for the maker's class of this name, which cannot be had: the JAXB content of the pending-update marker file.
package dtv.util.xenvironment;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** When the grace period of a pending update started (ISO local date-time text). */
@XmlRootElement(name = "pendingUpdateData")
@XmlAccessorType(XmlAccessType.FIELD)
public class PendingUpdateData {
  @XmlElement(name = "gracePeriodStartTime")
  private String _gracePeriodStartTime;

  public String getGracePeriodStartTime() {
    return _gracePeriodStartTime;
  }

  public void setGracePeriodStartTime(String argGracePeriodStartTime) {
    _gracePeriodStartTime = argGracePeriodStartTime;
  }
}
