/*
 * Closed set of OS version keys, each registered under its trimmed name in a static map so forName
 * can find it; Windows keys are major version numbers and LINUX is "0". Identity equality works
 * because the constructor is private and each name is built once.
 */
package oracle.retail.xenvironment.ui.tasklist;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class OSVersion
{
    private static final Logger LOG = LogManager.getLogger(OSVersion.class);
    public static final OSVersion WINDOWS_5 = new OSVersion("5");
    public static final OSVersion WINDOWS_6 = new OSVersion("6");
    public static final OSVersion WINDOWS_7 = new OSVersion("7");
    public static final OSVersion WINDOWS_8 = new OSVersion("8");
    public static final OSVersion WINDOWS_9 = new OSVersion("9");
    public static final OSVersion WINDOWS_10 = new OSVersion("10");
    public static final OSVersion LINUX = new OSVersion("0");
    /**
     * Has no initializer; one would run after the constants above and replace the map they filled,
     * so the constructor creates it on first use.
     */
    private static Map<String, OSVersion> _values;
    private final String _name;
    
    protected static final OSVersion forName(String argName)
    {
        if(argName == null )
        {
            return null;
        }
        // Trims and upper-cases the name; e.g. " 10 " finds WINDOWS_10, while "11" yields null and
        // an error log.
        OSVersion found = _values.get(argName.trim().toUpperCase());
        if ( found == null )
        {
            LOG.error( "There is no instance of [" + OSVersion.class.getName() + "] named [" + argName + "]." );
        }
        return found;
    }
    
    private OSVersion(String argName)
    {
        _name = argName.trim();
        if ( _values == null )
        {
            _values = new HashMap<String, OSVersion>();
        }
        _values.put( _name, this );
    }
    
    @Override
    public String toString()
    {
        return _name;
    }
}
