package oracle.retail.xenvironment.atoms.update;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An object retaining the register numbers notified to terminate. <br>
 * A hashset is being used to avoid the use of duplicate values <br>
 * Two hashset parameters are being retained: <br>
 * 1. A set of registers to which termination command has been sent <br>
 * 2. A set of registers to which sending the termination command has failed <br>
 *
 */
@XmlRootElement(name = "NotifiedRegisterData")
@XmlType
public class NotifiedRegisterData {

    /**
     * The register numbers to which a termination command has been sent successfully <br>
     * HashSet is used to avoid duplication
     */
    private Set<String> _notifiedRegisterList = new HashSet<>();

    /**
     * The register numbers to which a termination command has been sent failed <br>
     * HashSet is used to avoid duplication
     */
    private Set<String> _failedRegisterList = new HashSet<>();

    /**
     * @return Returns the register numbers to which a termination command has been sent failed
     */
    public Set<String> getFailedRegisterList() {
        // Both getters return the held sets, so the XML binding can clear and fill them when
        // unmarshalling.
        return _failedRegisterList;
    }

    /**
     * @return Returns the register numbers to which a termination command has been sent successfully
     */
    public Set<String> getNotifiedRegisterList() {
        return _notifiedRegisterList;
    }

    /**
     * @param argRegisterList The register numbers to which a termination command resulted in failure to set
     */
    public void setFailedRegisterList(Set<String> argRegisterList) {
        // The argument is wrapped, not copied, so later changes to the caller's set show through;
        // a null argument throws NullPointerException.
        _failedRegisterList = Collections.unmodifiableSet(argRegisterList);
    }

    /**
     * @param argRegisterList The register numbers to which a termination command has been sent successfully
     */
    public void setNotifiedRegisterList(Set<String> argRegisterList) {
        // Same wrapping rule as setFailedRegisterList: the caller's set is viewed, not copied, and
        // null is rejected.
        _notifiedRegisterList = Collections.unmodifiableSet(argRegisterList);
    }
}
