package oracle.retail.xenvironment;

import dtv.util.config.ConfigPathPropertySource;
import dtv.util.config.SystemPropertiesLoader;
import dtv.util.config.SystemPropertyConfigurationSource;
import dtv.util.crypto.DtvEncrypter;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;

public class XenvSystemPropertiesLoader
{

    public static void load()
    {
        // Set before the loader below runs, so the loader can see it. A value given at launch is
        // kept.
        setSystemPropertyDefault(ConfigPathPropertySource.CONFIGURATION_PROPERTY_SOURCE,
                        SystemPropertyConfigurationSource.class.getName());

        try
        {
            new SystemPropertiesLoader().loadSystemProperties();
        }
        catch (IOException ex)
        {
            // A load failure is only logged, and the defaults below are still applied.
            LogManager.getLogger().catching(ex);
        }

        // Each default here yields to values loaded above or given at launch.
        setSystemPropertyDefault("sun.net.http.allowRestrictedHeaders", "true");
        setSystemPropertyDefault("xstore.config.path.base.features", ":xenvironment:dataloader:purge");
        setSystemPropertyDefault("xstore.config.path.global.extensions", "");

        setSystemPropertyDefault("java.util.logging.manager", "org.apache.logging.log4j.jul.LogManager");

        // If a .truststore exists, tell Xenvironment about it
        //
        if (new File("res/ssl/.truststore").exists())
        {
            setSystemPropertyDefault("dtv.util.net.ssl.trustStore", "res/ssl/.truststore");
        }
        // initialize the encrypter
        DtvEncrypter.getInstance("config");
    }


    /**
     * An alternative to <code>System.setProperty</code>. This method will not override values that
     * existed before Xenvironment was started or were set by the system property source.
     */
    private static void setSystemPropertyDefault(String argKey, String argValue)
    {
        // This checks presence only, so a property explicitly set to an empty string is kept.
        if (!System.getProperties().containsKey(argKey))
        {
            LogManager.getLogger().debug(
                            "Setting unspecified system property to default value (" + argKey + "=" + argValue + ")");
            System.setProperty(argKey, argValue);
        }
    }


    private XenvSystemPropertiesLoader()
    {
        // Hidden constructor of utility class
    }
}
