package oracle.retail.xenvironment.ui.config;

/**
 * Scan code handler initializes and reads an xenv-ui-scancode_[os] properties file. This file provides a
 * mapping of scan codes to key codes.
 *
 */
public final class ScancodeToKeycodeCfgMgr extends AbstractPropertyConfig
{
    /**
     * Instantiation prohibited since no injection.
     */
    private ScancodeToKeycodeCfgMgr()
    {
        // prevent instantiation
    }

    /**
     * Call super's same method.
     * @see AbstractPropertyConfig#getStringVal(java.lang.String)
     * @param argKey argKey - String key to look up
     * @return String representation of the scanCode to look up.
     */
    @Override
    public String getStringVal(String argKey)
    {
        // Overridden only to make the lookup public; a missing key gives an empty string rather
        // than null.
        return super.getStringVal(argKey);
    }

    /**
     * @return the xenv-ui-scancode_[os] file base name.
     */
    @Override
    protected String getConfigFileBaseName()
    {
        // e.g. "xenv-ui-scancode_linux" on a Linux host.
        return "xenv-ui-scancode_" + getOsFilenameFragment();
    }
}
