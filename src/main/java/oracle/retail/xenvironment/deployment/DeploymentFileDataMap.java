package oracle.retail.xenvironment.deployment;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Wrapper class to marshal/persist the deployment file data.
 */
@XmlRootElement(name = "DeploymentFileDataMap")
@XmlType
public class DeploymentFileDataMap
{
    /**
     * {@code Map} containing the deployment data, keyed off of the Update object relative URL.
     */
    private Map<String, DeploymentFileData> _map;

    /**
     * Sole constructor
     */
    public DeploymentFileDataMap()
    {
        // Starts empty, so a fresh instance serves as the blank data returned by load().
        _map = new HashMap<>();
    }

    /**
     * Returns the map.
     *
     * @return the map.
     */
    public Map<String, DeploymentFileData> getMap()
    {
        // Returns the live map; callers add entries to it directly before saving.
        return _map;
    }

    /**
     * Sets the map
     *
     * @param argMap
     *            the map
     */
    public void setMap(Map<String, DeploymentFileData> argMap)
    {
        // Copies the given map, so later changes to argMap are not seen. A null argument throws
        // NullPointerException.
        _map = new HashMap<>(argMap);
    }
}
