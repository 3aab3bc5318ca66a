package oracle.retail.xenvironment.ui.infostatus.regstat;

import java.util.Collections;
import java.util.Map;

import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The Class RegistersStatusListData.
 */
public class RegistersStatusListData
        implements IRegistrantData
{

    /**
     * Keys are the text prefixes such as "Register_0", not the parsed entry numbers.
     */
    private final Map<String, RegistersStatusData> _map;

    /**
     * Instantiates a new registers status list data.
     *
     * @param argMap the map of RegistersStatusData keyed by ID
     */
    public RegistersStatusListData(Map<String, RegistersStatusData> argMap)
    {

        // This is a read-only view over the given map. Writes through it fail, but anyone still
        // holding argMap can change what it shows.
        _map = Collections.unmodifiableMap(argMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataRegistrantType getDataRegistrantType()
    {

        return DataRegistrantType.REGISTERS_STATUS;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {

        // The JSON style prints each entry through RegistersStatusData.toString, which gives only
        // its id.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE).append("map", _map).toString();
    }

    /**
     * Gets the map of RegistersStatusData keyed by ID.
     *
     * @return the map of RegistersStatusData keyed by ID
     */
    protected Map<String, RegistersStatusData> getMap()
    {
        return _map;
    }
}
