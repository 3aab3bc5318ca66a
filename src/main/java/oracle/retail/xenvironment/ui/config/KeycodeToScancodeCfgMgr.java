package oracle.retail.xenvironment.ui.config;

/**
 * Key code handler initializes and reads an xenv-ui-keycode_[os] properties file. This file provides a
 * mapping of key codes to scan codes.
 *
 */
public final class KeycodeToScancodeCfgMgr extends AbstractPropertyConfig
{
    /**
     * Instantiation prohibited since no injection.
     */
    private KeycodeToScancodeCfgMgr()
    {
        // prevent instantiation
    }

    /**
     * @see AbstractPropertyConfig#getIntegerVal(java.lang.String, int)
     * @param argKey argKey - String key to look up
     * @return int - the configured value, or 0 if not found.
     */
    public int getIntegerVal(String argKey)
    {
        // A missing or empty key yields 0; a non-numeric value throws NumberFormatException.
        return super.getIntegerVal(argKey, 0);
    }

    /**
     * @return the xenv-ui-keycode_[os] file base name.
     */
    @Override
    protected String getConfigFileBaseName()
    {
        // e.g. "xenv-ui-keycode_windows" on Windows, read as .properties from each config path.
        return "xenv-ui-keycode_" + getOsFilenameFragment();
    }
}
