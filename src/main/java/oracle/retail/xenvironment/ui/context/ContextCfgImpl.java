package oracle.retail.xenvironment.ui.context;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * class holds the context value
 */
public class ContextCfgImpl {
    /**
     * Name and menu start as empty strings rather than null, so the getters and toString return ""
     * until the parser sets them. Menu and hot keys default to enabled; the default-context and
     * run-once flags default to false and the timeout to 0.
     */
    private String _name = "";
    private String _menu = "";
    private boolean _menuEnabled = true;
    private boolean _defaultcontext;
    private boolean _hotKeyEnabled = true;
    private int _timeout;
    private boolean _runOnceEnabled;

    /**
     * @return menu [String]
     */
    public String getMenu() {
        return _menu;
    }

    /**
     * @return context name [String]
     */
    public String getName() {
        return _name;
    }

    /**
     * @return time out value [int]
     */
    public int getTimeout() {
        return _timeout;
    }

    /**
     * @return hotKeyEnabled
     */
    public boolean isHotKeyEnabled() {
        return _hotKeyEnabled;
    }

    /**
     * @return menuEnabled
     */
    public boolean isMenuEnabled() {
        return _menuEnabled;
    }

    /**
     * @return runOnceEnabled
     */
    public boolean isRunOnceEnabled() {
        return _runOnceEnabled;
    }

    /**
     * @param argMenu new menu value [String]
     */
    public void setMenu(final String argMenu) {
        _menu = argMenu;
    }

    /**
     * @param runOnceEnabled the runOnceEnabled to set
     */
    public void setRunOnceEnabled(boolean runOnceEnabled) {
        _runOnceEnabled = runOnceEnabled;
    }

    /*
     * (Non Java Doc) Overidden toString of the class
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        // Only name, menu and the menu-enabled flag are printed. Timeout, hot key, default-context
        // and run-once values do not appear in this output.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE) //
                .append("name", _name) //
                .append("menu", _menu) //
                .append("enabled", _menuEnabled) //
                .build();
    }

    /**
     * @return defaultcontext [boolean]
     */
    protected boolean isDefaultcontext() {
        // Protected, so only this package and subclasses can read or change the default-context
        // flag.
        return _defaultcontext;
    }

    /**
     * @param argDefaultcontext new default value [boolean]
     */
    protected void setDefaultcontext(final boolean argDefaultcontext) {
        // This and the other protected setters are called by the context parser in this package;
        // outside code cannot change these values.
        _defaultcontext = argDefaultcontext;
    }

    /**
     * @param argHotKeyEnabled new hotkey enabled value [boolean]
     */
    protected void setHotKeyEnabled(final boolean argHotKeyEnabled) {
        _hotKeyEnabled = argHotKeyEnabled;
    }

    /**
     * @param argMenuEnabled new menu enabled value [boolean]
     */
    protected void setMenuEnabled(final boolean argMenuEnabled) {
        _menuEnabled = argMenuEnabled;
    }

    /**
     * @param argName new context name [String]
     */
    protected void setName(final String argName) {
        _name = argName;
    }

    /**
     * @param argTimeout new timeout value [int]
     */
    protected void setTimeout(final int argTimeout) {
        _timeout = argTimeout;
    }

}
