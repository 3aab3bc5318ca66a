package oracle.retail.xenvironment.ui.infostatus.regstat;

import dtv.ipc.server.IpcRequest;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import oracle.retail.xenvironment.registration.SystemInformation;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.IRegistrantData;
import oracle.retail.xenvironment.ui.ipc.UiIpcCall;

/**
 * The Class RegistersStatus data.
 */
public class RegistersStatusData
        implements IRegistrantData
{

    /** The Constant REGISTER. */
    private static final String REGISTER = "Register";

    /** The Constant NUM. */
    private static final String NUM = "Num";

    /** The Constant SYSTEM_TYPE. */
    private static final String SYSTEM_TYPE = "SystemType";

    /** The Constant ROLE. */
    private static final String ROLE = "Role";

    /** The Constant ACTIVE. */
    private static final String ACTIVE = "Active";

    /** The Constant HOSTNAME. */
    private static final String HOSTNAME = "Hostname";

    private static final String ENV_ENGINE_TS_VERSION = "EnvEngineTsVersion";
    
    /** The Constant ENV_ENGINE_VERSION. */
    private static final String ENV_ENGINE_VERSION = "EnvEngineVersion";

    /** The Constant STATUS. */
    private static final String STATUS = "Status";

    /** The Constant VALID_IP_ADDRESS_PATTERN. */
    private static final Pattern VALID_IP_ADDRESS_PATTERN = Pattern.compile(
            "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");

    /**
     * Make RegistersStatus message to send.
     * 
     * @param argSystemInformation the SystemInformation collection
     * @return the UI IPC call
     */
    public static UiIpcCall makeMessage(Collection<SystemInformation> argSystemInformation)
    {

        // LinkedHashMap keeps the keys in insertion order, so each register's fields stay together
        // in the outgoing message in the order they were added.
        Map<String, String> registerData = new LinkedHashMap<>();

        // The entry number is a zero-based position, not the register number. Keys take the form
        // "Register_<n>_<Field>", for example "Register_0_Num" for the first entry.
        int entryNumber = 0;

        for (SystemInformation systemInformation : argSystemInformation)
        {

            addRegisterDataToMap(registerData, systemInformation, entryNumber++);
        }

        // An empty collection produces no message at all, so callers must handle a null return.
        if (registerData.isEmpty())
        {

            return null;
        }

        return new UiIpcCall("xenvregistersstatus", registerData);
    }

    /**
     * Parses a RegistersStatusMessage from IPC Request
     * 
     * @param argRequest the IPC request
     * @return the RegistersStatusListData
     */
    public static RegistersStatusListData parse(IpcRequest argRequest)
    {

        // This map is keyed by the "Register_<n>" prefix, so every field of one register lands in
        // the same object.
        Map<String, RegistersStatusData> regStatList = new HashMap<>();

        Iterator<Entry<String, String>> it = argRequest.getParams().entrySet().iterator();

        while (it.hasNext())
        {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            // "methodName" is carried in the parameter map but is not a register field.
            if (key.equals("methodName"))
            {
                continue;
            }

            // Every other key must follow the "Register_<n>_<Field>" form that makeMessage writes.
            EntryKey ek = new EntryKey(key);

            // The first key seen for a prefix creates the entry. Later keys with the same prefix
            // only set further fields on it.
            regStatList.computeIfAbsent(ek.id, x -> new RegistersStatusData(ek.getId()))
                    .setValue(ek.fieldName, entry.getValue());
        }

        return new RegistersStatusListData(regStatList);
    }

    /**
     * Add register data to map.
     *
     * @param argRegisterData the register data
     * @param argInfo the SystemInformation
     * @param argEntryNumber the entry number
     */
    private static void addRegisterDataToMap(Map<String, String> argRegisterData, SystemInformation argInfo,
            int argEntryNumber)
    {

        argRegisterData.put("Register_" + argEntryNumber + "_Num", String.valueOf(argInfo.getRegNum()));

        // Status is sent as one of two fixed text values, not as a boolean.
        argRegisterData.put("Register_" + argEntryNumber + "_Status",
                (argInfo.isRegisterOpen() ? "_registersStatusListOpen" : "_registersStatusListClosed"));

        argRegisterData.put("Register_" + argEntryNumber + "_EnvEngineVersion", argInfo.getEnvironmentVersion());
       
        argRegisterData.put("Register_" + argEntryNumber + "_EnvEngineTsVersion", argInfo.getTsVersion());

        argRegisterData.put("Register_" + argEntryNumber + "_Hostname", argInfo.getHostName());

        argRegisterData.put("Register_" + argEntryNumber + "_Active", String.valueOf(argInfo.isActive()));

        argRegisterData.put("Register_" + argEntryNumber + "_Role", argInfo.getRole());

        argRegisterData.put("Register_" + argEntryNumber + "_SystemType", argInfo.getSystemType());
    }

    /**
     * Clean host name by truncating the domain portion.
     *
     * @param argHostName the host name
     * @return the string
     */
    private static String cleanHostName(String argHostName)
    {

        // Dotted IPv4 addresses are kept whole, because trimming at a dot would break them apart.
        if (VALID_IP_ADDRESS_PATTERN.matcher(argHostName).matches())
        {

            return argHostName;
        }

        String hostName = argHostName;

        // Each pass drops the last dotted segment, so only the text before the first dot remains.
        // For example, "reg1.store.local" becomes "reg1".
        while (hostName.contains("."))
        {

            hostName = hostName.trim().substring(0, hostName.lastIndexOf("."));
        }

        return hostName;
    }

    /**
     * Each default holds until the matching field arrives. A register whose Active key never
     * arrives counts as active.
     */
    private final int _id;
    private String _hostName = "";
    private boolean _active = true;
    private String _envEngineVersion = "";
    private String _envEngineVersionTS = "";
    private String _register = "";
    private String _role = "";
    private String _systemType = "";
    private String _status = "_registerOpen";

    /**
     * Instantiates a new RegistersStatusData.
     */
    public RegistersStatusData(int argId)
    {
        _id = argId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object argOther)
    {

        if (this == argOther)
        {

            return true;
        }

        if (!(argOther instanceof RegistersStatusData))
        {

            return false;
        }

        // Identity is the entry number alone. The host name, status and other fields play no part
        // in equals or hashCode.
        return _id == ((RegistersStatusData) argOther)._id;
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
    public int hashCode()
    {

        return _id;
    }

    /**
     * Checks if is active.
     * 
     * @return true, if is active
     */
    public boolean isActive()
    {

        return _active;
    }

    /**
     * Sets the value of a field in the correct type
     * 
     * @param argField the field name
     * @param argValue the string value to parse
     */
    public void setValue(String argField, String argValue)
    {

        // Field names match case-sensitively, and unknown names are ignored.
        switch (argField)
        {
        case HOSTNAME:

            _hostName = cleanHostName(argValue);
            break;
        case NUM:

            _register = argValue;
            break;
        case STATUS:

            _status = argValue;
            break;
        case ENV_ENGINE_VERSION:

            _envEngineVersion = argValue;
            break;
        case ENV_ENGINE_TS_VERSION:
            
        	_envEngineVersionTS = argValue;
            break;
        case ACTIVE:

            // Any value other than "true", ignoring case, gives false, and null gives false as
            // well.
            _active = Boolean.parseBoolean(argValue);
            break;
        case ROLE:

            _role = argValue;
            break;
        case SYSTEM_TYPE:

            _systemType = argValue;
            break;

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {

        return String.valueOf(_id);
    }

    /**
     * Gets the engine version.
     * 
     * @return the engine version
     */
    protected String getEnvEngineVersion()
    {
        return _envEngineVersion;
    }
  
    /**
     * Gets the engine TS version.
     * 
     * @return the engine TS version
     */
    protected String getEnvEngineVersionTS()
    {
        return _envEngineVersionTS;
    }

    /**
     * Gets the host name.
     *
     * @return the host name
     */
    protected String getHostName()
    {

        return _hostName;
    }

    /**
     * Gets the register number.
     * 
     * @return the register number.
     */
    protected String getRegister()
    {

        return _register;
    }

    /**
     * Gets the role.
     *
     * @return the role
     */
    protected String getRole()
    {

        return _role;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    protected String getStatus()
    {

        return _status;
    }

    /**
     * Gets the system type.
     *
     * @return the system type
     */
    protected String getSystemType()
    {

        return _systemType;
    }

    private static class EntryKey
    {
        final String id;
        final String fieldName;

        EntryKey(String key)
        {
            // The key is split at its last underscore, so field names must not contain '_'. For
            // example, "Register_2_Hostname" gives the id "Register_2" and the field "Hostname".
            int lastIndex = key.lastIndexOf('_');
            id = key.substring(0, lastIndex);
            fieldName = key.substring(lastIndex + 1, key.length());
        }

        int getId()
        {
            // The number is read from after the first underscore, so "Register_2" gives 2. A part
            // that is not numeric throws NumberFormatException.
            return Integer.parseInt(id.substring(id.indexOf('_') + 1, id.length()));
        }
    }
}
