package oracle.retail.xenvironment.ui.config;

import com.sun.jna.Platform;

import dtv.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import oracle.retail.xenvironment.generated.ui.OSType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is intended to provide the base properties needed for xstore format property files.
 * It reads in multiple property files and combines them in the order of the configuration URL list.
 */
public abstract class AbstractPropertyConfig extends AbstractXenvConfig
{
    private static final Logger LOG = LogManager.getLogger(AbstractPropertyConfig.class);

    private Properties _props; // the combined properties of the read in properties files.
    private final String _dotOsType;
    private final OSType _os;

    /**
     * Protected constructor. This object is never meant to be instantiated directly.
     */
    protected AbstractPropertyConfig()
    {
        // The no-arg form picks the OS from the running host, and only Windows or Linux, so a
        // macOS host gets LINUX here.
        this(Platform.isWindows() ? OSType.WINDOWS : OSType.LINUX);
    }

    protected AbstractPropertyConfig(OSType argOs)
    {
        _os = argOs;
        // The suffix is built once from the OSType's string form and used for the most specific
        // key lookup.
        _dotOsType = "." + _os;
    }

    /**
     * Executed after the base properties have been initialized.
     */
    protected void afterInit()
    {
        // no-op
    }

    /**
     * Return a boolean for the supplied key. The returned boolean will be true if the feature/key
     * setting is not empty or null and is equal to 'true' (case insensitive). Else, false will be
     * returned.
     * @param argKey - String feature/key to check for true
     * @return boolean - true if the feature is set, false otherwise.
     */
    protected boolean getBooleanVal(String argKey)
    {
        // A missing or empty key gives false, since parseBoolean(null) is false; only "true" in
        // any letter case gives true.
        return Boolean.parseBoolean(getStringVal(argKey, null));
    }

    /**
     * Return the configuration extension. In this case it's .properties
     */
    @Override
    protected String getExtension()
    {
        return ".properties";
    }

    /**
     * Gets the value of a configuration key. If the value is not found, the supplied default value
     * is returned.
     * @param argKey configuration item key name
     * @param argDefault default value to return if key is not found
     * @return int value for the configuration item
     */
    protected int getIntegerVal(String argKey, int argDefault)
    {
        String sValue = getStringVal(argKey, null);

        if (sValue == null)
        {
            return argDefault;
        }

        // A present but non-numeric value throws NumberFormatException; only a missing or empty
        // value falls back to the default.
        return Integer.parseInt(sValue);
    }

    /**
     * Get the filename friendly configuration for the Operating System
     * @return the determined properties file extension name.
     */
    protected final String getOsFilenameFragment()
    {
        if (_os == OSType.WINDOWS)
        {
            return "windows";
        }
        else if (Platform.isMac())
        {
            return "macos";
        }
        else
        {
            return "linux";
        }
    }

    /**
     * Return a configuration value from properties.
     * @param argKey configuration item key name
     * @return String value for the configuration item
     */
    protected String getStringVal(String argKey)
    {
        return getStringVal(argKey, "");
    }

    /**
     * Return a configuration value from properties. If no value is supplied, a default is provided.
     * @param argKey configuration item key name
     * @param argDefault default value to return if key is not found
     * @return String value for the configuration item
     */
    protected String getStringVal(String argKey, String argDefault)
    {
        // _props is null until init runs, so every lookup requires init first; an empty set
        // returns the default at once.
        if (_props.isEmpty())
        {
            return argDefault;
        }
        // Lookup order is key.<os>, then key.ALL, then the bare key; an empty value at any level
        // falls through to the next.
        String value = _props.getProperty(argKey + _dotOsType);
        if (!StringUtils.isEmpty(value))
        {
            return value;
        }

        value = _props.getProperty(argKey + ".ALL");
        if (!StringUtils.isEmpty(value))
        {
            return value;
        }
        value = _props.getProperty(argKey);
        if (StringUtils.isEmpty(value))
        {
            return argDefault;
        }

        return value;
    }

    /**
     * This propertied are designed to be loaded from multiple files. The latter files in the specified
     * sequence of files can change the value of the property. The most specific files get loaded last
     * and has the most priority.
     */
    protected final void init()
    {
        Properties props = new Properties();
        // Files load in list order into one Properties, so a key in a later file overwrites the
        // same key from an earlier one.
        for (URL url : getConfigUrlList())
        {
            logLoadingFile(url);
            try (InputStream inStream = url.openStream())
            {
                props.load(inStream);
            }
            catch (IOException e)
            {
                // A file that fails to open or read is logged and skipped; later files still load.
                LOG.error("CAUGHT EXCEPTION loading " + url, e);
            }
        }
        // Assigned only after every file is read, so afterInit sees the complete set.
        _props = props;
        afterInit();
    }

}
