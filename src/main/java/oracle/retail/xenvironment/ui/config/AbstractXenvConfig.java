package oracle.retail.xenvironment.ui.config;

import dtv.util.config.locator.GlobalConfigPathElement;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import oracle.retail.xenvironment.ui.UIHelper;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An abstract class for loading config files
 */
public abstract class AbstractXenvConfig
{
    /** logger for class */
    private static final Logger LOG = LogManager.getLogger();

    /**
     * Log the name of a file being read.
     * @param f the location of the file being read
     */
    protected static void logLoadingFile(URL f)
    {
        LOG.info("loading {}", f);
    }

    /**
     * @param argResourceName - file path to try
     * @param argUrlList - list to add file to when exists.
     * @return - true if able to add.
     */
    private static boolean addIfExists(String argResourceName, List<URL> argUrlList)
    {
        try
        {
            // Resolved through the thread context class loader, so files come from the classpath,
            // not the file system.
            URL url = getContextClassLoader().getResource(argResourceName);
            if (url == null)
            {
                // An absent file is expected and only logged at debug level.
                LOG.debug(() -> "no file at " + argResourceName);
                return false;
            }
            argUrlList.add(url);
            LOG.debug(() -> "adding config file " + argResourceName);
            return true;
        }
        catch (Exception ex)
        {
            LOG.error("CAUGHT EXCEPTION", ex);
            return false;
        }
    }

    /**
     * Get the class loader for the current thread.
     * @return - the context class loader.
     */
    private static ClassLoader getContextClassLoader()
    {
        return Thread.currentThread().getContextClassLoader();
    }

    /** Instantiation prevented by protected constructor. */
    protected AbstractXenvConfig()
    {
    }

    /**
     * @return - the base file name supplied by the concrete class.
     */
    protected abstract String getConfigFileBaseName();

    protected String[] getConfigFileBaseNames()
    {
        // Default is a single base name; override to load several, read in array order.
        return new String[] { getConfigFileBaseName() };
    }

    /**
     * A method for defining a list of configuration files to read.
     * @return URL[] - The locations of the files.
     */
    protected final URL[] getConfigUrlList()
    {
        // For each base name and config path the order is the plain file, then the language
        // variant, then the screen-size variant; when loaded as properties, later entries override
        // earlier ones.
        String[] baseFileNames = getConfigFileBaseNames();
        List<URL> locations = new ArrayList<>();
        for (String baseFileName : baseFileNames)
        {
            for (String path : GlobalConfigPathElement.buildGlobalConfigPath(null))
            {
                addLocation(path + "/" + baseFileName, locations);
            }
        }
        return locations.toArray(new URL[locations.size()]);
    }

    /**
     * Return the configuration extension.
     * @return extension string
     */
    protected abstract String getExtension();

    /**
     * @return the instance of the {@link UIHelper} for this application. The default implementation
     *         returns null and can be overridden.
     */
    protected UIHelper getUiHelper()
    {
        // A subclass that turns on supportsResolution must also return a helper here, since
        // addLocation calls it.
        return null;
    }

    /**
     * @return whether resolution should be added.
     */
    protected boolean supportsResolution()
    {
        return false;
    }

    private void addLocation(String argBaseName, List<URL> argUrlList)
    {
        // e.g. base "XenvFontConfig" under path p with ".xml" tries "p/XenvFontConfig.xml", then
        // "p/XenvFontConfig.en.xml", then "p/XenvFontConfig.<dims>.xml".
        addIfExists(argBaseName + getExtension(), argUrlList);
        if (supportsResolution())
        {
            String dims = getUiHelper().getScreenDimensionString();
            String locale = TranslationHelper.getLocale().getLanguage();
            addIfExists(argBaseName + "." + locale + getExtension(), argUrlList);
            addIfExists(argBaseName + "." + dims + getExtension(), argUrlList);
        }
    }

}
