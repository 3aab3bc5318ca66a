package oracle.retail.xenvironment.ui.menu;

import dtv.util.CompositeObject;
import dtv.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.retail.xenvironment.generated.ui.Menu;
import oracle.retail.xenvironment.ui.RoleManager;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Container for the menu configuration
 */
public class MenuConfigImpl {
    private static final Logger LOG = LogManager.getLogger(MenuConfigImpl.class);

    /**
     * Each context name maps to its list of action names. A later call for the same context
     * replaces the earlier list.
     */
    private final Map<String, List<String>> _menuContextList = new HashMap<>();
    private final Map<String, RoleManager.RoleType> _contextRoles = new HashMap<>();
    private final Map<String, List<String>> _menuPopupMenus = new HashMap<>();
    private final Set<String> _registeredHotKeyNames = new HashSet<>();
    /**
     * Menu keys by name. Only the name is used to look keys up, so a second definition with the
     * same name replaces the first.
     */
    private final Map<String, Menu.MenuKeys.MenuKey> _menuKeys = new HashMap<>();
    /**
     * Apps menu keys in the order they were added, with no repeats.
     */
    private final List<Menu.MenuKeys.MenuKey> _appsMenuKeys = new ArrayList<>();

    /**
     * Add the menu key to the cfg object.
     *
     * @param cfg
     */
    public void addAppsMenuKeyDef(Menu.MenuKeys.MenuKey cfg) {
        // A key already in the list, as judged by contains, is skipped completely. In that case
        // the name map is not updated either.
        if (!_appsMenuKeys.contains(cfg)) {
            addMenuKeyCfg(cfg);
            _appsMenuKeys.add(cfg);
        }
    }

    /**
     * Add the context to the cfg object
     *
     * @param context
     * @param role
     */
    public void addContextRole(String context, RoleManager.RoleType role) {
        // Empty contexts are logged and dropped. A null role is still stored.
        if (!StringUtils.isEmpty(context)) {
            _contextRoles.put(context, role);
        }
        else {
            LOG.error("Invalid context cfg for Menu Context Config");
        }
    }

    /**
     * Add the menu context to the cfg object
     *
     * @param argContext
     * @param argActions
     */
    public void addMenuContext(String argContext, List<String> argActions) {
        _menuContextList.put(argContext, argActions);
    }

    /**
     * Get the available menu keys for apps menu
     *
     * @return
     */
    public List<Menu.MenuKeys.MenuKey> getAppsMenuKeys() {
        // This returns the live list, not a copy, so callers that change it change this
        // configuration. The same holds for the other getters that return a collection.
        return _appsMenuKeys;
    }

    /**
     * Returns a reference to the set of registered hot key names.
     *
     * @return
     */
    public Set<String> getHotKeyNames() {
        return _registeredHotKeyNames;
    }

    /**
     * Get the list of menu contexts
     *
     * @return
     */
    public Map<String, List<String>> getMenuContextList() {
        return _menuContextList;
    }

    /**
     * Get the menu key cfg
     *
     * @param argName
     * @return MenuKey
     */
    public Menu.MenuKeys.MenuKey getMenuKeyCfg(String argName) {
        // A missing or null name logs an error and returns null, so callers must check for null.
        Menu.MenuKeys.MenuKey result = _menuKeys.get(argName);
        LOG.debug("{} {}", argName, result);
        if (result == null) {
            LOG.error("XenvMenuConfig.xml configuration error. No Menukey definition found for - '{}' maybe check OS Version of the menu keys properties", argName);
            return null;
        }
        else {
            return result;
        }
    }

    /**
     * get all menu keys
     *
     * @return
     */
    public Map<String, Menu.MenuKeys.MenuKey> getMenuKeys() {
        return _menuKeys;
    }

    /**
     * Returns the configuration as a string.
     */
    @Override
    public String toString() {
        // Menu keys are rendered field by field through reflection, so the output shows their
        // contents.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE).append("appsMenuKeys", appsMenuKeysToString()).append("contextRoles", _contextRoles).append("menuContextList",
                        _menuContextList).append("menuKeys", menuKeysToString()).append("menuPopupMenus", _menuPopupMenus).append("registeredHotKeyNames",
                                        _registeredHotKeyNames).build();
    }

    /**
     * Add the hot key cfg
     *
     * @param cfg
     */
    protected void addHotKeyDef(String cfg) {
        _registeredHotKeyNames.add(cfg);
    }

    /**
     * Add the Menu Key cfg
     *
     * @param argMenuKeyCfgImpl
     */
    protected void addMenuKeyCfg(Menu.MenuKeys.MenuKey argMenuKeyCfgImpl) {
        // The map is keyed by getName(), so keys with the same name overwrite each other.
        _menuKeys.put(argMenuKeyCfgImpl.getName(), argMenuKeyCfgImpl);
    }

    /**
     * Add the popup menu list cfg
     *
     * @param popMenu
     * @param popMenuKey
     */
    protected void addPopupMenuDef(String popMenu, List<String> popMenuKey) {
        _menuPopupMenus.put(popMenu, popMenuKey);
    }

    /**
     * Get the context List
     *
     * @return
     */
    protected Map<String, List<String>> getContextList() {
        return _menuContextList;
    }

    /**
     * get the context roles
     *
     * @param context
     * @return
     */
    protected Map<String, RoleManager.RoleType> getContextRoles(String context) {
        return _contextRoles;
    }

    /**
     * Returns a reference to the map of popup menus.
     *
     * @return
     */
    protected Map<String, List<String>> getPopupMenuDef() {
        return _menuPopupMenus;
    }

    /**
     * Whether a menu key with the given name is defined.
     *
     * @param argName
     * @return
     */
    protected boolean isMenuKeyValid(String argName) {
        if (_menuKeys.containsKey(argName)) {
            return true;
        }
        else {
            return false;
        }
    }

    private List<String> appsMenuKeysToString() {
        return _appsMenuKeys.stream().map(this::menuKeyToString).collect(Collectors.toList());
    }

    private Map<String, String> menuKeysToString() {
        // toMap throws on duplicate keys. That cannot happen here because the entries come from a
        // map.
        return _menuKeys.entrySet().stream().map(e -> CompositeObject.make(e.getKey(), menuKeyToString(e.getValue()))).collect(Collectors.toMap(CompositeObject.TwoPiece::a, CompositeObject.TwoPiece::b));
    }

    private String menuKeyToString(Menu.MenuKeys.MenuKey k) {
        ReflectionToStringBuilder builder = new ReflectionToStringBuilder(k, ToStringStyle.JSON_STYLE);
        // Null fields are left out to keep the JSON short.
        builder.setExcludeNullValues(true);
        return builder.build();
    }
}
