/*
 * Builds a MenuConfigImpl from XenvMenuConfig XML through element callbacks: beforeLoad supplies a
 * fresh result, startElement dispatches on element names compared case-insensitively, and
 * endElement clears per-element state. The fields carry state from one callback to the next, so
 * elements must arrive in document order: a CONTEXT before its ActionKey elements, a MENUKEY
 * before its ROLE elements, and a PopupMenu before its PopupMenuKey elements. Elements tagged with
 * an osType are kept or dropped by comparing it against the running platform through JNA's
 * Platform.isWindows. Menu keys can also be dropped by touch-screen, database and environment-type
 * settings read from XenvConfig.
 */
package oracle.retail.xenvironment.ui.menu;

import com.sun.jna.Platform;

import dtv.util.config.ConfigUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.generated.ui.HotKeyType;
import oracle.retail.xenvironment.generated.ui.Menu;
import oracle.retail.xenvironment.generated.ui.OSType;
import oracle.retail.xenvironment.ui.RoleManager;
import oracle.retail.xenvironment.ui.config.XMLConfig;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * Helper class for XenvMenuConfig.XML.
 * 
 */
public final class MenuConfigHelper extends XMLConfig {

    /**
     * OS_TYPE is the attribute name checked on CONTEXT, HotKey, PopupMenu and PopupMenuKey;
     * MENUKEY matches it by its upper-cased form in the switch.
     */
    private static final Logger LOG = LogManager.getLogger(MenuConfigHelper.class);
    private static final String OS_TYPE = "osType";
    /**
     * The constructor assigns nothing, so both collaborators stay null until they are injected.
     */
    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private RoleManager _roleManager;
    /**
     * The result object, replaced in beforeLoad so that loading twice does not pile entries onto
     * an earlier result.
     */
    private MenuConfigImpl _menuCfg;
    /**
     * ActionKey elements append to whichever list was created last; it stays null until the first
     * CONTEXT with an id or a rejected roleid.
     */
    private List<String> _actions;
    /**
     * The current menu key if it was accepted, else null; ROLE elements attach their roles to it.
     */
    private Menu.MenuKeys.MenuKey _menuKeyCfgImpl;

    private List<String> _popupMenuKeyList;
    /**
     * Whether the element being read applies to this platform. Most end tags reset it to true, so
     * an element without osType inherits whatever an enclosing or preceding element left.
     */
    private boolean _cfg4ThisSystem = true;
    /**
     * Whether the current MENUKEY or PopupMenuKey passes the touch-screen, database and
     * thin-environment filters.
     */
    private boolean _keyAdd = true;

    private boolean _inPopupMenu;
    private String _popupMenu = "";
    private String _currentContext = "";

    private MenuConfigHelper() {
        // no-op
    }

    /**
     * returns MenuConfigImpl config
     */
    public MenuConfigImpl getMenuCfgImpl() {
        // Returns null until beforeLoad has run.
        return _menuCfg;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE).append("actions", _actions)
                .append("menuCfg", _menuCfg).append("popupMenu", _popupMenu).append("popupMenuKeyList", _popupMenuKeyList)
                .build();
    }

    @Override
    protected void beforeLoad() {
        // Every add call in this class targets this object, so it must exist before the first
        // startElement.
        _menuCfg = new MenuConfigImpl();
    }

    @Override
    protected void endElement(String argName) {
        // Closing CONTEXT also falls into the final branch below, which resets the platform flag.
        if ("CONTEXT".equalsIgnoreCase(argName)) {
            _currentContext = "";
        }
        // Closing PopupMenu or ActionKey leaves _cfg4ThisSystem unchanged; closing any other
        // element resets it to true.
        if ("PopupMenu".equalsIgnoreCase(argName)) {
            // add the current popup menu to the MenuConfig object
            if (_inPopupMenu) {
                // The collected list is registered only if the popup passed its osType check.
                _menuCfg.addPopupMenuDef(_popupMenu, _popupMenuKeyList);
            }
        }
        else if (!"ActionKey".equalsIgnoreCase(argName)) {
            _cfg4ThisSystem = true;
        }
    }

    @Override
    protected String getConfigFileBaseName() {
        return "XenvMenuConfig";
    }

    @Override
    protected void startElement(String argName, Attributes argAttributes) {

        if ("CONTEXT".equalsIgnoreCase(argName)) {
            // Per attribute: id starts a new action list, roleid may reject the context, and
            // osType sets the platform flag. Without an id, the context key stays as the last end
            // tag left it and _actions keeps its previous list.
            RoleManager.RoleType currentRole = _roleManager.getCurrentRole();
            RoleManager.RoleType roleid = RoleManager.RoleType.EVERYONE;
            _cfg4ThisSystem = true;
            for (int i = 0; i < argAttributes.getLength(); i++) {
                String attrName = argAttributes.getLocalName(i);
                if ("id".equalsIgnoreCase(attrName)) {
                    _actions = new LinkedList<>();
                    _currentContext = argAttributes.getValue(i);
                }
                else if ("roleid".equalsIgnoreCase(attrName)) {
                    roleid = RoleManager.RoleType.forName(argAttributes.getValue(i));
                    // A roleid other than EVERYONE that differs from the current role stops the
                    // loop. The fresh list is never registered, so the context's ActionKeys land
                    // in a discarded list, and any later osType attribute is not read.
                    if ((roleid != RoleManager.RoleType.EVERYONE) && !(currentRole.equals(roleid))) {
                        _currentContext = "";
                        _actions = new LinkedList<>();
                        return;
                    }
                }
                else if (OS_TYPE.equalsIgnoreCase(attrName)) {
                    _cfg4ThisSystem = isForThisSystem(argAttributes.getValue(i));
                }
            }
            // Both the action list and the role are recorded under the context id only when the
            // platform check passed.
            if (_cfg4ThisSystem) {
                _menuCfg.addMenuContext(_currentContext, _actions);
                _menuCfg.addContextRole(_currentContext, roleid);
            }
        }
        else if ("ActionKey".equalsIgnoreCase(argName)) {
            String key = "";
            // An ActionKey with attributes but no menukey appends an empty string; one with no
            // attributes only logs.
            if (argAttributes.getLength() > 0) {
                for (int i = 0; i < argAttributes.getLength(); i++) {

                    if ("menukey".equalsIgnoreCase(argAttributes.getLocalName(i))) {
                        key = argAttributes.getValue(i);
                    }
                }
                _actions.add(key);
            }
            else {
                LOG.error("Context Actions must have menukey specified in XenvMenuConfig.xml");
            }
        }
        else if ("MENUKEY".equalsIgnoreCase(argName)) {
            // Resetting here keeps a rejection of the previous key from carrying over; the test
            // that follows is therefore always true.
            _keyAdd = true;
            if (_keyAdd) {
                addMenuKeys(argAttributes);
            }
        }
        else if ("ROLE".equalsIgnoreCase(argName)) {
            // Roles are ignored unless the current menu key was accepted, and only the first id
            // attribute is used.
            if (null != _menuKeyCfgImpl) {
                for (int i = 0; i < argAttributes.getLength(); i++) {
                    if ("id".equalsIgnoreCase(argAttributes.getLocalName(i))) {
                        Menu.MenuKeys.MenuKey.Role role = new Menu.MenuKeys.MenuKey.Role();
                        role.setId(argAttributes.getValue(i));
                        _menuKeyCfgImpl.getRoles().add(role);
                        break;
                    }
                }
            }
        }
        else if ("HotKey".equalsIgnoreCase(argName)) {
            // Only the first osType counts. With no osType, the flag keeps the value left by the
            // enclosing or previous element, so a HotKey inside a PopupMenu for another platform
            // is skipped.
            for (int i = 0; i < argAttributes.getLength(); i++) {
                if (OS_TYPE.equalsIgnoreCase(argAttributes.getLocalName(i))) {
                    _cfg4ThisSystem = isForThisSystem(argAttributes.getValue(i));
                    break;
                }
            }
            if (_cfg4ThisSystem) {
                addHotKey(argAttributes);
            }
        }
        else if ("PopupMenu".equalsIgnoreCase(argName)) {
            // Either attribute order ends with _inPopupMenu false on a platform mismatch. If
            // osType comes first, the Name branch copies the false flag; if Name comes first, the
            // osType branch clears it. Without a Name, the previous popup name and list stay in
            // place.
            _cfg4ThisSystem = true;
            for (int i = 0; i < argAttributes.getLength(); i++) {
                if ("Name".equalsIgnoreCase(argAttributes.getLocalName(i))) {
                    _popupMenu = argAttributes.getValue(i);
                    _popupMenuKeyList = new ArrayList<>();
                    _inPopupMenu = _cfg4ThisSystem;
                }
                else if (OS_TYPE.equalsIgnoreCase(argAttributes.getLocalName(i))) {
                    _cfg4ThisSystem = isForThisSystem(argAttributes.getValue(i));
                    if (!_cfg4ThisSystem) {
                        _inPopupMenu = false;
                    }
                }
            }
        }
        else if ("PopupMenuKey".equalsIgnoreCase(argName) && _inPopupMenu) {
            String menuItem = "";
            _keyAdd = true;
            for (int i = 0; i < argAttributes.getLength(); i++) {
                String attrName = argAttributes.getLocalName(i);
                if ("Name".equalsIgnoreCase(attrName)) {
                    menuItem = argAttributes.getValue(i);
                }
                else if (OS_TYPE.equalsIgnoreCase(attrName)) {
                    _cfg4ThisSystem = isForThisSystem(argAttributes.getValue(i));
                }
                else if ("touchScreenOnly".equalsIgnoreCase(attrName)) {
                    if (Boolean.parseBoolean(argAttributes.getValue(i))) {
                        // touchScreenOnly="true" keeps the entry only when the touch screen is
                        // enabled; any other value keeps it.
                        _keyAdd = _xenvConfig.isTouchScreenEnabled();
                    }
                    else {
                        _keyAdd = true;
                    }
                }
            }
            // Example: with osType matching and touchScreenOnly="true" on a system without a touch
            // screen, _keyAdd is false and the name is not listed.
            if (_cfg4ThisSystem && _keyAdd) {
                _popupMenuKeyList.add(menuItem);
            }
        }
    }

    private void addHotKey(Attributes attributes) {
        String localName;
        String value;
        String nameValue = "";

        // If Name repeats, the last value wins; with no Name, an empty string is registered.
        for (int i = 0; i < attributes.getLength(); i++) {
            localName = attributes.getLocalName(i);
            value = attributes.getValue(i);

            if ("Name".equalsIgnoreCase(localName)) {
                nameValue = value;
            }
        }
        _menuCfg.addHotKeyDef(nameValue);
    }

    private void addMenuKeys(Attributes attributes) {
        String localName;
        String value;
        Menu.MenuKeys.MenuKey menuKey = new Menu.MenuKeys.MenuKey();

        if (attributes.getLength() > 0) {
            for (int i = 0; i < attributes.getLength(); i++) {
                // Names are upper-cased, so attribute matching is case-insensitive; values keep
                // their case except ACTIONCOMMAND, OSTYPE and HOTKEY.
                localName = attributes.getLocalName(i).toUpperCase();
                value = attributes.getValue(i);
                switch (localName) {
                    case "NAME":
                        menuKey.setName(value);
                        break;
                    case "KEYFUNCTION":
                        menuKey.setKeyFunction(value);
                        break;
                    case "KEYLABEL":
                        menuKey.setKeyLabel(value);
                        break;
                    case "STYLE":
                        menuKey.setStyle(value);
                        break;
                    case "KEYEVENTCODE":
                        menuKey.setKeyEventCode(value);
                        break;
                    case "ACTIONCOMMAND":
                        menuKey.setActionCommand(value.toUpperCase());
                        break;
                    case "RUN":
                        menuKey.setRun(value);
                        break;
                    case "RUN.ARGUMENTS":
                        menuKey.setRunArguments(value);
                        break;
                    case "WAIT.MILLIS":
                        // An empty value leaves waitMillis unset; a non-numeric one throws
                        // NumberFormatException from parseInt.
                        if (!"".equals(value) && (null != value)) {
                            menuKey.setWaitMillis(Integer.parseInt(value));
                        }
                        break;
                    case "PROMPTCONFIRM":
                        menuKey.setPromptConfirm(ConfigUtils.toBoolean(value));
                        break;
                    case "PROMPTCONFIRMMESSAGEKEY":
                        menuKey.setPromptConfirmMessageKey(value);
                        break;
                    case "PROMPTPASSWORD":
                        menuKey.setPromptPassword(ConfigUtils.toBoolean(value));
                        break;
                    case "ROLEREQUIRED":
                        menuKey.setRoleRequired(value);
                        break;
                    case "KEYMASKCTRL":
                        menuKey.setKeyMaskCTRL(ConfigUtils.toBoolean(value));
                        break;
                    case "KEYMASKALT":
                        menuKey.setKeyMaskALT(ConfigUtils.toBoolean(value));
                        break;
                    case "KEYMASKSHIFT":
                        menuKey.setKeyMaskSHIFT(ConfigUtils.toBoolean(value));
                        break;
                    case "OSTYPE":
                        // OSType.valueOf throws IllegalArgumentException for an unknown name here.
                        // The String overload below logs that case and returns false instead.
                        OSType osType = OSType.valueOf(value.toUpperCase());
                        menuKey.setOsType(osType);
                        _cfg4ThisSystem = isForThisSystem(osType);
                        break;
                    case "TOUCHSCREENONLY":
                        if (ConfigUtils.toBoolean(value)) {
                            _keyAdd = _xenvConfig.isTouchScreenEnabled();
                        }
                        else {
                            _keyAdd = true;
                        }
                        break;
                    case "APPSMENU":
                        menuKey.setAppsMenu(ConfigUtils.toBoolean(value));
                        break;
                    case "HOTKEY":
                        menuKey.setHotKey(HotKeyType.valueOf(value.toUpperCase()));
                        break;
                    case "NEEDSDATABASE":
                        // The attribute's mere presence counts, whatever its value; the key is
                        // dropped when the database is disabled.
                        if (_xenvConfig.isDatabaseDisabled()) {
                            _keyAdd = false;
                        }
                        break;
                    case "NOTHIN":
                        // Likewise, the presence of NOTHIN drops the key in a "thin" environment,
                        // compared case-insensitively.
                        if (_xenvConfig.getEnvironmentType().equalsIgnoreCase("thin")) {
                            _keyAdd = false;
                        }
                        break;
                    default:
                        break;
                }

            }
        }
        // An accepted key is kept in _menuKeyCfgImpl so that later ROLE elements attach to it. It
        // goes to the apps menu or the regular key list, and is also registered as a hot key by
        // name unless HotKeyType.FALSE.
        if (_cfg4ThisSystem && _keyAdd) {
            _menuKeyCfgImpl = menuKey;
            LOG.debug("New Menukey cfg for: {}", new ReflectionToStringBuilder(_menuKeyCfgImpl));
            if (menuKey.getAppsMenu()) {
                _menuCfg.addAppsMenuKeyDef(_menuKeyCfgImpl);
            }
            else {
                _menuCfg.addMenuKeyCfg(_menuKeyCfgImpl);
            }

            if (menuKey.getHotKey() != HotKeyType.FALSE) {
                _menuCfg.addHotKeyDef(menuKey.getName());
            }
        }
        else {
            // Clearing it makes ROLE elements that follow a rejected key do nothing.
            _menuKeyCfgImpl = null;
        }
    }

    private boolean isForThisSystem(OSType argType) {
        // ALL matches every platform, WINDOWS matches only Windows, and any other type matches
        // only non-Windows systems.
        switch (argType) {
            case ALL:
                return true;
            case WINDOWS:
                return Platform.isWindows();
            default:
                return !Platform.isWindows();
        }
    }

    private boolean isForThisSystem(String argType) {
        OSType type;
        try {
            // The value is not upper-cased here, so this path is case-sensitive, unlike the OSTYPE
            // case in addMenuKeys; an unknown name is logged and treated as not for this system.
            type = OSType.valueOf(argType);
        }
        catch (IllegalArgumentException ex) {
            LOG.catching(ex);
            return false;
        }

        return isForThisSystem(type);
    }

}
