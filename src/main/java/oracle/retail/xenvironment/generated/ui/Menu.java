/*
 * Plain holders for menu key configuration: a Menu holds a MenuKeys, which holds a list of MenuKey
 * elements, each with its attributes and a list of Role children. Lists are returned live, so
 * callers add elements to the returned list rather than through setters. The hotKey and osType
 * getters substitute FALSE and ALL when unset, while numeric and boolean attributes read as 0 and
 * false.
 */
package oracle.retail.xenvironment.generated.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu key definitions of XenvMenuConfig.xml. Unset text attributes read as "" and an unset
 * <code>hotKey</code> as {@link HotKeyType#FALSE}, so the keys built from them need no null checks.
 */
public class Menu {

    /**
     * Null until setMenuKeys is called; unlike the lists below, getMenuKeys does not create it, so
     * callers must handle null.
     */
    private MenuKeys _menuKeys;

    public MenuKeys getMenuKeys() {
        return _menuKeys;
    }

    public void setMenuKeys(MenuKeys argValue) {
        _menuKeys = argValue;
    }

    /**
     * The list of <code>MENUKEY</code> elements.
     */
    public static class MenuKeys {

        /**
         * Created lazily by getMenuKey, and there is no setter, so the returned list is the only
         * way to add keys.
         */
        private List<MenuKey> _menuKey;

        /**
         * @return the live list of menu keys
         */
        public List<MenuKey> getMenuKey() {
            // Created on first call, so a MenuKeys with no keys still yields an empty, modifiable
            // list and never null.
            if (_menuKey == null) {
                _menuKey = new ArrayList<>();
            }
            return _menuKey;
        }

        /**
         * One <code>MENUKEY</code> element with its attributes and <code>ROLE</code> children.
         */
        public static class MenuKey {

            /**
             * Created eagerly and final, so getRoles never returns null and always returns the
             * same list.
             */
            private final List<Role> _roles = new ArrayList<>();
            private String _name;
            private String _keyFunction;
            private String _keyLabel;
            private String _style;
            private String _keyEventCode;
            private String _actionCommand;
            private String _run;
            private String _runArguments;
            private String _promptConfirmMessageKey;
            private String _roleRequired;
            /**
             * Primitive, so an unset value reads as 0; the setter accepts any int, negative
             * included.
             */
            private int _waitMillis;
            /**
             * Primitive flags, so each unset flag reads as false.
             */
            private boolean _promptConfirm;
            private boolean _promptPassword;
            private boolean _keyMaskCTRL;
            private boolean _keyMaskALT;
            private boolean _keyMaskSHIFT;
            private boolean _appsMenu;
            /**
             * Null when unset; getHotKey substitutes FALSE.
             */
            private HotKeyType _hotKey;
            /**
             * Null when unset; getOsType substitutes ALL, so a key without an osType covers every
             * operating system.
             */
            private OSType _osType;

            /**
             * Only null becomes ""; an explicitly set empty string passes through unchanged, so
             * callers cannot tell an unset attribute from an empty one.
             */
            private static String nonNull(String argValue) {
                return argValue == null ? "" : argValue;
            }

            /**
             * @return the live list of roles the key is meant for; empty means every role
             */
            public List<Role> getRoles() {
                return _roles;
            }

            public String getName() {
                return nonNull(_name);
            }

            /**
             * Each setter stores the raw value, null included; normalising happens only in the
             * getters.
             */
            public void setName(String argValue) {
                _name = argValue;
            }

            public String getKeyFunction() {
                return nonNull(_keyFunction);
            }

            public void setKeyFunction(String argValue) {
                _keyFunction = argValue;
            }

            public String getKeyLabel() {
                return nonNull(_keyLabel);
            }

            public void setKeyLabel(String argValue) {
                _keyLabel = argValue;
            }

            public String getStyle() {
                return nonNull(_style);
            }

            public void setStyle(String argValue) {
                _style = argValue;
            }

            /**
             * @return the key code name, such as <code>KeyEvent.VK_F9</code>
             */
            public String getKeyEventCode() {
                return nonNull(_keyEventCode);
            }

            public void setKeyEventCode(String argValue) {
                _keyEventCode = argValue;
            }

            public String getActionCommand() {
                return nonNull(_actionCommand);
            }

            public void setActionCommand(String argValue) {
                _actionCommand = argValue;
            }

            public String getRun() {
                return nonNull(_run);
            }

            public void setRun(String argValue) {
                _run = argValue;
            }

            public String getRunArguments() {
                return nonNull(_runArguments);
            }

            public void setRunArguments(String argValue) {
                _runArguments = argValue;
            }

            public String getPromptConfirmMessageKey() {
                return nonNull(_promptConfirmMessageKey);
            }

            public void setPromptConfirmMessageKey(String argValue) {
                _promptConfirmMessageKey = argValue;
            }

            public String getRoleRequired() {
                return nonNull(_roleRequired);
            }

            public void setRoleRequired(String argValue) {
                _roleRequired = argValue;
            }

            public int getWaitMillis() {
                return _waitMillis;
            }

            public void setWaitMillis(int argValue) {
                _waitMillis = argValue;
            }

            public boolean getPromptConfirm() {
                return _promptConfirm;
            }

            public void setPromptConfirm(boolean argValue) {
                _promptConfirm = argValue;
            }

            public boolean getPromptPassword() {
                return _promptPassword;
            }

            public void setPromptPassword(boolean argValue) {
                _promptPassword = argValue;
            }

            public boolean getKeyMaskCTRL() {
                return _keyMaskCTRL;
            }

            public void setKeyMaskCTRL(boolean argValue) {
                _keyMaskCTRL = argValue;
            }

            public boolean getKeyMaskALT() {
                return _keyMaskALT;
            }

            public void setKeyMaskALT(boolean argValue) {
                _keyMaskALT = argValue;
            }

            public boolean getKeyMaskSHIFT() {
                return _keyMaskSHIFT;
            }

            public void setKeyMaskSHIFT(boolean argValue) {
                _keyMaskSHIFT = argValue;
            }

            public boolean getAppsMenu() {
                return _appsMenu;
            }

            public void setAppsMenu(boolean argValue) {
                _appsMenu = argValue;
            }

            public HotKeyType getHotKey() {
                // For example, after setHotKey(null) this returns FALSE, the same as if the setter
                // had never been called.
                return _hotKey == null ? HotKeyType.FALSE : _hotKey;
            }

            public void setHotKey(HotKeyType argValue) {
                _hotKey = argValue;
            }

            public OSType getOsType() {
                // Same fallback rule as getHotKey: setOsType(null) makes this return ALL.
                return _osType == null ? OSType.ALL : _osType;
            }

            public void setOsType(OSType argValue) {
                _osType = argValue;
            }

            /**
             * A <code>ROLE</code> child: the id of a role the key is meant for.
             */
            public static class Role {

                /**
                 * Unlike the MenuKey text attributes, the id has no fallback and may be null.
                 */
                private String _id;

                public String getId() {
                    return _id;
                }

                public void setId(String argValue) {
                    _id = argValue;
                }
            }
        }
    }
}
