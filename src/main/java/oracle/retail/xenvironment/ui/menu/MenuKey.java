/*
 * Builds on-screen menu keys from the menu configuration. A key made from a definition looks up
 * its configuration entry, decides from its roles whether it applies to the current role, turns
 * the configured key-event text into a key code, builds an EnvButton whose style picks a text,
 * touch or image layout, and enrolls itself with the key handler factory under its configured
 * name. The Factory holds the injected collaborators that every key it makes reaches through its
 * _factory reference, and the Builder writes optional overrides after construction. When a button
 * fires, it either sends a synthetic key press and release to the focused component or hands its
 * action command to the menu helper. Label-only keys skip the configuration lookup entirely.
 */
package oracle.retail.xenvironment.ui.menu;

import dtv.util.StringUtils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.generated.ui.HotKeyType;
import oracle.retail.xenvironment.generated.ui.Menu;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.RoleManager;
import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.Translatable;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.keyhandler.KeyHandlerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A helper used to access a menu-key and its properties.
 *
 */
public class MenuKey {

    /**
     * Used when the configuration gives an empty style, when the configuration entry is missing,
     * and for label-only keys; makeMenuButton treats it as a plain text button.
     */
    static private final String DEFAULT_BUTTON_STYLE = "NORMAL";

    private final static Logger LOG = LogManager.getLogger();

    /**
     * Factory for MenuKeys.
     */
    public static class Factory {
        /**
         * These collaborators must be injected before any key is made from a definition, because
         * the MenuKey constructor reads _menuConfigHelper first and later uses the role manager,
         * font helper, configuration and key handler factory.
         */
        @Inject
        private MenuHelper             _menuHelper;
        @Inject
        private MenuConfigHelper       _menuConfigHelper;
        @Inject
        private RoleManager            _roleManager;
        @Inject
        private KeyHandlerFactory      _keyHandlerFactory;
        @Inject
        private FontConfigHelper       _fontConfigHelper;
        @Inject
        private XenvConfig             _xenvConfig;

        /**
         * Private constructor.
         */
        private Factory() {
        }

        /**
         * Create a menu key with a key label.
         * @param argLabel the key label.
         */
        public final MenuKey forLabel(Translatable argLabel) {
            // The key has a label only: no configuration lookup, no button and no enrollment with
            // the key handler factory.
            return MenuKey.forLabel(this, argLabel);
        }

        /**
         * Make a builder to build a menukey.
         * @return the builder.
         */
        public Builder newBuilder() {
            // The builder keeps this factory and passes it to the MenuKey constructor in build.
            return new Builder(this);
        }

        /**
         * Create a menukey from a definition.
         * @param argKeyDef the definition.
         * @return the menu key.
         */
        public MenuKey valueOf(String argKeyDef) {
            // The image stays null, so an image-styled key falls back to XenvImage.forId of its
            // style name in makeMenuButton.
            return MenuKey.valueOf(this, argKeyDef);
        }

    }

    /**
     * Builder of MenuKeys.
     */
    public static class Builder {
        private final Factory _factory;
        /**
         * Passed straight to the constructor, which calls isEmpty on it, so it must be set to a
         * non-null value before build.
         */
        private String _keyDef;
        private XenvImage _image;
        /**
         * These overrides are written in build after the configuration has been read; null means
         * keep the configured value.
         */
        private String _menukeyName;
        private String _runArgument;
        /**
         * Boxed so that an unset flag (null) can be told apart from an explicit false.
         */
        private Boolean _promptPassword;

        /**
         * Builder.
         * @param argFactory the factory.
         */
        public Builder(Factory argFactory) {
            _factory = argFactory;
        }

        /**
         * Build the menu key.
         */
        public MenuKey build() {
            // The constructor reads the configuration, builds the button and enrolls the key
            // before the overrides below are written, so the overrides change only what the
            // getters return. For example, setMenuKeyName("X") makes getMenukeyName return "X",
            // but the key handler factory was already enrolled under the configured name.
            MenuKey mk = new MenuKey(_factory, _keyDef, _image);
            if (_menukeyName != null) {
                mk._menukeyName = _menukeyName;
            }
            if (_runArgument != null) {
                mk._runArgument = _runArgument;
            }
            if (_promptPassword != null) {
                mk._promptPassword = _promptPassword;
            }
            return mk;
        }

        /**
         * Set the image path for the key function.
         * @param argImage the image.
         * @return the modified builder.
         */
        public Builder setImage(XenvImage argImage) {
            _image = argImage;
            return this;
        }

        /**
         * Set the key definition.
         * @param argKeyDef the key def.
         * @return the modified builder.
         */
        public Builder setKeyDef(String argKeyDef) {
            _keyDef = argKeyDef;
            return this;
        }

        /**
         * Set the menu key name;
         * @param argName the name
         * @return the modified builder.
         */
        public Builder setMenuKeyName(String argName) {
            _menukeyName = argName;
            return this;
        }

        /**
         * Set whether to promt for a password.
         * @param argValue the value.
         * @return the modified builder.
         */
        public Builder setPromptPassword(boolean argValue) {
            // Autoboxed, so once this is called build always overrides the configured flag, even
            // with false.
            _promptPassword = argValue;
            return this;
        }

        /**
         * Set the run argument.
         * @param argValue the run argument.
         * @return the modified builder.
         */
        public Builder setRunArgument(String argValue) {
            _runArgument = argValue;
            return this;
        }
    }

    /**
     * Create a menukey with a key label.
     * @param argFactory the factory.
     * @param argLabel the label.
     * @return the menu key.
     */
    private static final MenuKey forLabel(Factory argFactory, Translatable argLabel) {
        // Replaces the empty Translatable set by the one-argument constructor; every other field
        // keeps that constructor's defaults.
        MenuKey menuKey = new MenuKey(argFactory);
        menuKey._keyLabel = argLabel;
        return menuKey;
    }

    /**
     * Get the key code for the action command.
     * @param cmd the action command.
     * @return the KeyEvent code.
     */
    private static final int keyCodeForActionCommand(String cmd) {
        // Maps action-command names without the "KeyEvent." prefix to key codes. Matching is exact
        // and case-sensitive because this is a string switch, so "vk_a" does not match "VK_A". A
        // null command makes the switch throw NullPointerException.
        switch(cmd) {
        case "VK_A":
            return KeyEvent.VK_A;
        case "VK_B":
            return KeyEvent.VK_B;
        case "VK_C":
            return KeyEvent.VK_C;
        case "VK_D":
            return KeyEvent.VK_D;
        case "VK_E":
            return KeyEvent.VK_E;
        case "VK_F":
            return KeyEvent.VK_F;
        case "VK_G":
            return KeyEvent.VK_G;
        case "VK_H":
            return KeyEvent.VK_H;
        case "VK_I":
            return KeyEvent.VK_I;
        case "VK_J":
            return KeyEvent.VK_J;
        case "VK_K":
            return KeyEvent.VK_K;
        case "VK_L":
            return KeyEvent.VK_L;
        case "VK_M":
            return KeyEvent.VK_M;
        case "VK_N":
            return KeyEvent.VK_N;
        case "VK_O":
            return KeyEvent.VK_O;
        case "VK_P":
            return KeyEvent.VK_P;
        case "VK_Q":
            return KeyEvent.VK_Q;
        case "VK_R":
            return KeyEvent.VK_R;
        case "VK_S":
            return KeyEvent.VK_S;
        case "VK_T":
            return KeyEvent.VK_T;
        case "VK_U":
            return KeyEvent.VK_U;
        case "VK_V":
            return KeyEvent.VK_V;
        case "VK_W":
            return KeyEvent.VK_W;
        case "VK_X":
            return KeyEvent.VK_X;
        case "VK_Y":
            return KeyEvent.VK_Y;
        case "VK_Z":
            return KeyEvent.VK_Z;
        case "VK_0":
            return KeyEvent.VK_0;
        case "VK_1":
             return KeyEvent.VK_1;
        case "VK_2":
             return KeyEvent.VK_2;
        case "VK_3":
             return KeyEvent.VK_3;
        case "VK_4":
             return KeyEvent.VK_4;
        case "VK_5":
             return KeyEvent.VK_5;
        case "VK_6":
             return KeyEvent.VK_6;
        case "VK_7":
             return KeyEvent.VK_7;
        case "VK_8":
             return KeyEvent.VK_8;
        case "VK_9":
             return KeyEvent.VK_9;
        case "VK_ENTER":
            return KeyEvent.VK_ENTER;
        case "VK_SPACE":
            return KeyEvent.VK_SPACE;
        case "VK_BACK_SPACE":
            return KeyEvent.VK_BACK_SPACE;
        case "VK_UP":
            return KeyEvent.VK_UP;
        case "VK_DOWN":
            return KeyEvent.VK_DOWN;
        case "VK_LEFT":
            return KeyEvent.VK_LEFT;
        case "VK_RIGHT":
            return KeyEvent.VK_RIGHT;
        case "VK_PAGE_DOWN":
            return KeyEvent.VK_PAGE_DOWN;
        case "VK_PAGE_UP":
            return KeyEvent.VK_PAGE_UP;
        case "VK_DELETE":
            return KeyEvent.VK_DELETE;
        case "VK_MINUS":
            return KeyEvent.VK_MINUS;
        case "VK_UNDERSCORE":
            return KeyEvent.VK_UNDERSCORE;
        case "VK_CAPS_LOCK":
            return KeyEvent.VK_CAPS_LOCK;
        case "VK_CLOSE_BRACKET":
            return KeyEvent.VK_CLOSE_BRACKET;
        case "VK_SEMICOLON":
            return KeyEvent.VK_SEMICOLON;
        case "VK_COLON":
            return KeyEvent.VK_COLON;
        case "VK_PLUS":
            return KeyEvent.VK_PLUS;
        case "VK_EQUALS":
            return KeyEvent.VK_EQUALS;
        case "VK_EXCLAMATION_MARK":
            return KeyEvent.VK_EXCLAMATION_MARK;
        case "VK_AT":
            return KeyEvent.VK_AT;
        case "VK_NUMBER_SIGN":
            return KeyEvent.VK_NUMBER_SIGN;
        case "VK_DOLLAR":
            return KeyEvent.VK_DOLLAR;
        case "VK_AMPERSAND":
            return KeyEvent.VK_AMPERSAND;
        case "VK_ASTERISK":
            return KeyEvent.VK_ASTERISK;
        case "VK_PERCENT":
            return -1;
        }
        // Any name not in the table returns VK_UNDEFINED (0), which actionPerformed reads as a key
        // function to run rather than a key to simulate.
        return KeyEvent.VK_UNDEFINED;
    }

    /**
     * Create a menukey from its key definition.
     * @param argFactory the factory.
     * @param argKeyDef the key definition.
     * @return the menu key.
     */
    private static MenuKey valueOf(Factory argFactory, String argKeyDef) {
        // Same path as Builder.build with only a definition set; no overrides follow.
        return new MenuKey(argFactory, argKeyDef, null);
    }

    /**
     * Shared by every key from the same factory; the constructor, actionPerformed and the button
     * builders reach the injected helpers through it.
     */
    private final Factory                               _factory;
    /**
     * Empty until read from the configuration, and still empty for label-only keys and for
     * definitions whose entry is missing; this is the name the key is enrolled under.
     */
    private String                                                       _menukeyName            = "";
    /**
     * Null for label-only keys and for missing configuration entries; otherwise built once in the
     * constructor.
     */
    private EnvButton                                              _menuButton;
    private String                                                       _programToRun           = "";
    private String                                                       _runArgument           = "";
    /**
     * Copied from the configuration and only exposed through getWaitMillis.
     */
    private int                                                      _waitMillis;
    /**
     * The three mask flags are stored from the configuration and exposed through getters;
     * getKeyStroke does not apply them.
     */
    private boolean                                                      _maskControl;
    private boolean                                                      _maskAlt;
    private boolean                                                      _maskShift;
    /**
     * Starts at 0, which is KeyEvent.VK_UNDEFINED, until mapKeyEventCode sets it; 0 means no
     * mnemonic and no key stroke.
     */
    private int                                                      _keyEventCode;
    /**
     * Holds the text as configured, or "KeyEvent.VK_UNDEFINED" when the configured value is empty
     * or the key is outside the current role.
     */
    private String                                                       _keyEventCodeString     = "";
    /**
     * Compared without regard to case to pick the button kind and the label font; a value that is
     * not a known text style is used as an image id.
     */
    private String                                                       _buttonStyle;
    private boolean                                                      _promptConfirm;
    private String                                                       _promptConfirmMessageKey="";
    private boolean                                                      _promptPassword;
    private String                                                       _roleRequired;
    /**
     * Shown on text buttons and returned by toString; "_blank" for configured keys outside the
     * current role.
     */
    private Translatable                                                 _keyLabel;
    /**
     * Set as the button's action command, which actionPerformed reads back from the event.
     */
    private String                                                       _actionCommand;
    /**
     * For configured keys this is never empty, because getRoles adds EVERYONE to an empty list; it
     * is empty for label-only keys and for missing entries.
     */
    private List<RoleManager.RoleType>                                   _roles;
    /**
     * Set only when a configuration entry exists; isHotKey and isGlobalHotKey read it.
     */
    private HotKeyType                                                   _hotKeyType;
    /**
     * Lookup key into the menu configuration; null only for label-only keys.
     */
    private final String                                                 _keyDef;
    /**
     * Image chosen through the Builder; null makes image-styled buttons look their image up by
     * style name.
     */
    private final XenvImage                                              _imagePath;

    /**
     * Private constructor for a menu key without a key definition.
     * @param argFactory the factory.
     */
    private MenuKey(Factory argFactory) {
        _factory = argFactory;
        _menuButton = null;
        _keyLabel = new Translatable("");
        // With an empty role list isApplicableForCurrentRoleImpl returns false, whatever the
        // current role is.
        _roles = Collections.emptyList();
        _buttonStyle = DEFAULT_BUTTON_STYLE;
        _keyDef = null;
        _imagePath = null;
    }

    /**
     * Private constructor.
     * @param argFactory the factory.
     * @param argKeyDef the menukey def.
     * @param imagePath the image path.
     */
    private MenuKey(Factory argFactory, String argKeyDef, XenvImage imagePath) {
        _factory   = argFactory;
        // An empty definition is only logged; construction goes on, and the lookup below decides
        // the outcome.
        if (argKeyDef.isEmpty()) {
            LOG.error("Invalid MenuKey.name requested.");
        }
        _keyDef    = argKeyDef;
        _imagePath = imagePath;

        MenuConfigImpl menuCfgImpl = _factory._menuConfigHelper.getMenuCfgImpl();
        Menu.MenuKeys.MenuKey menuKeyCfg = menuCfgImpl.getMenuKeyCfg(_keyDef);

        // A missing entry leaves the key with no button and without enrollment, so getMenuKey
        // returns null for it.
        if (menuKeyCfg == null){
            LOG.error("The MenuKey " + _keyDef + " is not properly configured.");
            _roles = Collections.emptyList();
            _menuButton = null;
            _buttonStyle = DEFAULT_BUTTON_STYLE;
            return;

        }

        _menukeyName = menuKeyCfg.getName();

        // Set the user roles
        _roles = getRoles(menuKeyCfg.getRoles());

        String keyeventcode;
        // _roles must be assigned before this call because the check reads it.
        boolean isForMyRole = isApplicableForCurrentRoleImpl();
        // A key for the current role gets its configured label and key code; otherwise it gets the
        // "_blank" label and VK_UNDEFINED, so it has no mnemonic and no key stroke.
        if (isForMyRole) {
            _keyLabel = new Translatable(menuKeyCfg.getKeyLabel());
            String c = menuKeyCfg.getKeyEventCode();
            keyeventcode = StringUtils.isEmpty(c) ? "KeyEvent.VK_UNDEFINED" : c;
        }
        else {
            _keyLabel = new Translatable("_blank");
            keyeventcode = "KeyEvent.VK_UNDEFINED";
        }
        _hotKeyType = menuKeyCfg.getHotKey();
        _maskControl = menuKeyCfg.getKeyMaskCTRL();
        _maskAlt     = menuKeyCfg.getKeyMaskALT();
        _maskShift   = menuKeyCfg.getKeyMaskSHIFT();
        // Must run before the mnemonic check below. For example, "KeyEvent.VK_F3" gives VK_F3,
        // which then becomes the button's mnemonic and the key stroke, while
        // "KeyEvent.VK_UNDEFINED" gives 0 and neither.
        mapKeyEventCode(keyeventcode);
        _keyEventCodeString = keyeventcode;

        _programToRun = menuKeyCfg.getRun();
        _runArgument  = menuKeyCfg.getRunArguments();

        String style = menuKeyCfg.getStyle();
        // An empty style becomes NORMAL, so a key with no style gets a plain text button.
        _buttonStyle = StringUtils.isEmpty(style) ? DEFAULT_BUTTON_STYLE : style;
        _actionCommand  = menuKeyCfg.getActionCommand();
        _promptConfirm  = menuKeyCfg.getPromptConfirm();
        _promptConfirmMessageKey = menuKeyCfg.getPromptConfirmMessageKey();
        _promptPassword = menuKeyCfg.getPromptPassword();
        _roleRequired   = menuKeyCfg.getRoleRequired();
        _waitMillis     = menuKeyCfg.getWaitMillis();

        // makeMenuButton and makeKeyFunctionLabel read _buttonStyle and _keyLabel, so both must be
        // assigned before this call.
        _menuButton = makeMenuButton(_imagePath, menuKeyCfg, _actionCommand);
        if (isForMyRole) {
            // Only keys for the current role react to clicks; the method reference binds the
            // listener to this key.
            _menuButton.addActionListener(this::actionPerformed);
            // 0 is VK_UNDEFINED, so keys without a code get no mnemonic.
            if (_keyEventCode != 0) {
                _menuButton.setMnemonic(_keyEventCode);
            }
        }
        else {
            // Keys outside the current role stay visible but disabled; they also have no listener.
            _menuButton.setEnabled(false);
        }

        // Enrollment comes last, after the button exists, and uses the configured name; this key
        // is handed over before the Builder writes any overrides.
        _factory._keyHandlerFactory.enrollMenuKeyRegistrant(_menukeyName, this);
    }

    /**
     * Get an actionCommand
     *
     * @return String
     */
    public String getActionCommand() {
        return _actionCommand;
    }

    /**
     * Get an keyEventCode
     *
     * @return int
     */
    public int getKeyEventCode() {
        return _keyEventCode;
    }

    /**
     * Get an keyEventCodeString
     *
     * @return String
     */
    public String getKeyEventCodeString() {
        return _keyEventCodeString;
    }

    /**
     * Get a keyLabel
     *
     * @return Translatable
     */
    public Translatable getKeyLabel() {
        return _keyLabel;
    }

    /**
     * Get a keyStroke
     *
     * @return KeyStroke
     */
    public KeyStroke getKeyStroke() {
        // 0 (VK_UNDEFINED) yields no stroke. Otherwise the stroke has no modifiers even when the
        // mask flags are set; for example, VK_F5 gives plain F5.
        if(_keyEventCode == 0){
            return null;
        }
        return KeyStroke.getKeyStroke(_keyEventCode, 0);
    }

    /**
     * Get a menuKey component
     *
     * @return EnvButton
     */
    public EnvButton getMenuKey() {
        return _menuButton;
    }

    /**
     * Get a menukeyName
     *
     * @return String
     */
    public String getMenukeyName() {
        return _menukeyName;
    }

    /**
     * Get a programToRun
     *
     * @return String
     */
    public String getProgramToRun() {
        return _programToRun;
    }

    /**
     * Get a promptConfirm
     *
     * @return boolean
     */
    public boolean getPromptConfirm() {
        return _promptConfirm;
    }

    /**
     * Get a promptConfirmMessageKey
     *
     * @return String
     */
    public String getPromptConfirmMessageKey() {
        return _promptConfirmMessageKey;
    }

    /**
     * Get a promptPassword
     *
     * @return boolean
     */
    public boolean getPromptPassword() {
        return _promptPassword;
    }

    /**
     * Get a roleRequired
     *
     * @return String
     */
    public String getRoleRequired() {
        return _roleRequired;
    }

    /**
     * Get a runArgument
     *
     * @return String
     */
    public String getRunArgument() {
        return _runArgument;
    }

    /**
     * Get an activation delay expressed in ms
     *
     * @return int
     */
    public int getWaitMillis() {
        return _waitMillis;
    }

    /**
     * Check if global hot key
     *
     * @return boolean
     */
    public boolean isGlobalHotKey() {
        // _hotKeyType is set only from a configuration entry, so this is meaningful only for
        // configured keys.
        return _hotKeyType.equals(HotKeyType.GLOBAL);
    }

    /**
     * Check if hot key, global or not
     *
     * @return boolean
     */
    public boolean isHotKey() {
        // Both TRUE and GLOBAL count as a hot key; any other value does not.
        return _hotKeyType.equals(HotKeyType.GLOBAL) || _hotKeyType.equals(HotKeyType.TRUE);
    }

    /**
     * Check if shift should be used to interpret key stroke
     *
     * @return boolean
     */
    public boolean isMaskShift() {
        return _maskShift;
    }

    /**
     * Check if alt should be used to interpret key stroke
     *
     * @return boolean
     */
    public boolean isMaskAlt() {
        return _maskAlt;
    }

    /**
     * Check if control should be used to interpret key stroke
     *
     * @return boolean
     */
    public boolean isMaskControl() {
        return _maskControl;
    }

    /**
     * Get a string representing the menu key.
     *
     * @return the key label as a string
     */
    @Override
    public String toString() {
        // Returns the configured label, "_blank" for keys outside the current role, or the label
        // given to forLabel.
        return _keyLabel.toString();
    }

    /**
     * Check if the menukey is applicable for current role.
     *
     * @return true or false
     */
    protected boolean isApplicableForCurrentRole(){
        // Uses the same check as the constructor but asks the role manager again, so after a role
        // change the result can differ from the enabled state set at construction.
        return isApplicableForCurrentRoleImpl();
    }

    /**
     * Handle action.
     *
     * @param argActionEvent
     */
    private void actionPerformed(ActionEvent argActionEvent) {
        KeyboardFocusManager kfm;
        Component            c;

        // The synthetic key events are aimed at the permanent focus owner rather than at the
        // button that was pressed.
        kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        c = kfm.getPermanentFocusOwner();
        // For example, an action command of "VK_ENTER" gives KeyEvent.VK_ENTER and is replayed as
        // a key press, while a name missing from the table gives VK_UNDEFINED and runs as a key
        // function.
        int keyCode = keyCodeForActionCommand(argActionEvent.getActionCommand());
        if(keyCode == KeyEvent.VK_UNDEFINED){
            // A disabled button does not run its key function, even if an action event reaches
            // this listener.
            if (getMenuKey().isEnabled()) {
                // The menu helper gets the raw action command together with an event wrapping this
                // key.
                _factory._menuHelper.processKeyFunction(argActionEvent.getActionCommand(), XenvMenuKeyEvent.make(this), true);
            }
        }
        else{
            // A press and then a release, with the release stamped 2 ms after the action's time,
            // no modifiers and CHAR_UNDEFINED, delivered to the focus owner through the focus
            // manager.
            kfm.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED,  argActionEvent.getWhen(),  0, keyCode, KeyEvent.CHAR_UNDEFINED));
            kfm.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, argActionEvent.getWhen()+2, 0, keyCode, KeyEvent.CHAR_UNDEFINED));
        }
    }

    /** Extract the roles. */
    private List<RoleManager.RoleType> getRoles(List<Menu.MenuKeys.MenuKey.Role> argRoles) {
        // Each configured role id is resolved by RoleType.forName, keeping the configuration's
        // order.
        List<RoleManager.RoleType> res = argRoles.stream()
                .map(r -> RoleManager.RoleType.forName(r.getId()))
                .collect(Collectors.toList());
        // No configured roles means everyone; for example, an empty list becomes [EVERYONE].
        if (res.isEmpty()) {
            res.add(RoleManager.RoleType.EVERYONE);
        }
        return res;
    }

    private boolean isApplicableForCurrentRoleImpl(){
        // For example, roles [EVERYONE] always match, while a list without EVERYONE matches only
        // if it holds the role the role manager reports now.
        return _roles.contains(RoleManager.RoleType.EVERYONE) || _roles.contains(_factory._roleManager.getCurrentRole());
    }

    private JLabel makeKeyFunctionLabel(String argKeyFunction) {
        JLabel label;

        label = new JLabel();
        // Compared without regard to case, matching the uppercased switch in makeMenuButton, so
        // touch-style keys get the touch font.
        if ("NORMALTOUCH".equalsIgnoreCase(_buttonStyle)) {
            label.setFont(_factory._fontConfigHelper.getFont(FontNameTypes.XENV_MENUKEY_TOUCH_KEY_FUNCTION));
        }
        else {
            label.setFont(_factory._fontConfigHelper.getFont(FontNameTypes.XENV_MENUKEY_KEY_FUNCTION));
        }
        // The configured key function text is translated before display.
        label.setText(TranslationHelper.tr(argKeyFunction));
        label.setOpaque(false);
        label.setForeground(Colors.WHITE);
        // The empty border has top 0, left 4, bottom 5 and right 0, which insets the text within
        // its cell.
        label.setBorder(BorderFactory.createEmptyBorder(0, 4, 5, 0));
        return label;
    }

    private EnvButton makeMenuButton(XenvImage argImagePath, Menu.MenuKeys.MenuKey menuKeyCfg, String keyActionCommand) {
        EnvButton button;

        // Uppercased so that style names in any case match; the four text styles share one plain
        // builder.
        switch (_buttonStyle.toUpperCase()) {
        case "NORMAL":
        case "DIALOG":
        case "RED":
        case "GREEN":
            button = new EnvButton.Builder(_factory._fontConfigHelper, _keyLabel)
                    .build();
            break;
        case "NORMALTOUCH":
            button = new EnvButton.Builder(_factory._fontConfigHelper, _keyLabel)
                    .setTouch(true)
                    .build();
            break;
        default:
            // Any other style value gives an image-only button. A configured image wins over one
            // looked up by style; for example, style "X" with no image uses XenvImage.forId("X").
            button = new EnvButton.Builder(_factory._fontConfigHelper)
                    .setImage(argImagePath == null ? XenvImage.forId(_buttonStyle) : argImagePath)
                    .build();
            button.setBackground(Colors.BUTTON_IMAGE_BG);
        }
        if (!_factory._xenvConfig.isTouchScreenEnabled()) {
            // One column and three rows, each -1, which is TableLayout's FILL size; the key
            // function label below goes into the third row through the constraint "0,2".
            button.setLayout(new TableLayout(new double[] { -1 }, new double[] { -1, -1, -1 }));
        }

        // Add the key function label unless on a touch screen; there it is
        // added only to keys without a key label that have an action command.
        if (!_factory._xenvConfig.isTouchScreenEnabled()
             || (menuKeyCfg.getKeyLabel().isEmpty() && !menuKeyCfg.getActionCommand().isEmpty())) {
            button.add(makeKeyFunctionLabel(menuKeyCfg.getKeyFunction()), "0,2");
        }

        // Make the button focusable so key traversal can work.
        if (_factory._xenvConfig.isKeyboardTraversalEnabled()) {
            // Without keyboard traversal the button keeps EnvButton's own focusable setting.
            button.setFocusable(true);
        }
        // actionPerformed reads this command back to decide between simulating a key and running a
        // key function.
        button.setActionCommand(keyActionCommand);
        return button;
    }

    /**
     * Convert eventcodeValue into a numeric KeyEvent value
     */
    private void mapKeyEventCode(String argEventCode) {
        // The contains check is case-sensitive while the matches below ignore case. For example,
        // "keyevent.vk_f5" skips this branch, fails parseInt below, and is only logged.
        if (argEventCode.contains("KeyEvent.VK")) {
            // The first match wins. A prefixed name that is not listed leaves _keyEventCode
            // unchanged, which is 0 for a freshly built key.
            if ("KeyEvent.VK_ESCAPE".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_ESCAPE;
            }
            else if ("KeyEvent.VK_F1".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F1;
            }
            else if ("KeyEvent.VK_F2".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F2;
            }
            else if ("KeyEvent.VK_F3".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F3;
            }
            else if ("KeyEvent.VK_F4".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F4;
            }
            else if ("KeyEvent.VK_F5".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F5;
            }
            else if ("KeyEvent.VK_F6".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F6;
            }
            else if ("KeyEvent.VK_F7".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F7;
            }
            else if ("KeyEvent.VK_F8".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F8;
            }
            else if ("KeyEvent.VK_F9".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F9;
            }
            else if ("KeyEvent.VK_F10".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F10;
            }
            else if ("KeyEvent.VK_F11".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F11;
            }
            else if ("KeyEvent.VK_F12".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F12;
            }
            else if ("KeyEvent.VK_1".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_1;
            }
            else if ("KeyEvent.VK_2".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_2;
            }
            else if ("KeyEvent.VK_3".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_3;
            }
            else if ("KeyEvent.VK_4".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_4;
            }
            else if ("KeyEvent.VK_5".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_5;
            }
            else if ("KeyEvent.VK_6".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_6;
            }
            else if ("KeyEvent.VK_7".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_7;
            }
            else if ("KeyEvent.VK_8".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_8;
            }
            else if ("KeyEvent.VK_9".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_9;
            }
            else if ("KeyEvent.VK_0".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_0;
            }
            else if ("KeyEvent.VK_A".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_A;
            }
            else if ("KeyEvent.VK_B".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_B;
            }
            else if ("KeyEvent.VK_C".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_C;
            }
            else if ("KeyEvent.VK_D".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_D;
            }
            else if ("KeyEvent.VK_E".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_E;
            }
            else if ("KeyEvent.VK_F".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_F;
            }
            else if ("KeyEvent.VK_G".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_G;
            }
            else if ("KeyEvent.VK_H".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_H;
            }
            else if ("KeyEvent.VK_I".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_I;
            }
            else if ("KeyEvent.VK_J".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_J;
            }
            else if ("KeyEvent.VK_K".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_K;
            }
            else if ("KeyEvent.VK_L".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_L;
            }
            else if ("KeyEvent.VK_M".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_M;
            }
            else if ("KeyEvent.VK_N".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_N;
            }
            else if ("KeyEvent.VK_O".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_O;
            }
            else if ("KeyEvent.VK_P".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_P;
            }
            else if ("KeyEvent.VK_Q".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_Q;
            }
            else if ("KeyEvent.VK_R".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_R;
            }
            else if ("KeyEvent.VK_S".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_S;
            }
            else if ("KeyEvent.VK_T".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_T;
            }
            else if ("KeyEvent.VK_U".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_U;
            }
            else if ("KeyEvent.VK_V".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_V;
            }
            else if ("KeyEvent.VK_W".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_W;
            }
            else if ("KeyEvent.VK_X".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_X;
            }
            else if ("KeyEvent.VK_Y".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_Y;
            }
            else if ("KeyEvent.VK_Z".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_Z;
            }
            else if ("KeyEvent.VK_COMMA".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_COMMA;
            }
            else if ("KeyEvent.VK_DECIMAL".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_DECIMAL;
            }
            else if ("KeyEvent.VK_EQUALS".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_EQUALS;
            }
            else if ("KeyEvent.VK_MULTIPLY".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_MULTIPLY;
            }
            else if ("KeyEvent.VK_DIVIDE".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_DIVIDE;
            }
            else if ("KeyEvent.VK_MINUS".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_MINUS;
            }
            else if ("KeyEvent.VK_PLUS".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_PLUS;
            }
            else if ("KeyEvent.VK_HOME".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_HOME;
            }
            else if ("KeyEvent.VK_END".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_END;
            }
            else if ("KeyEvent.VK_PAGE_DOWN".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_PAGE_DOWN;
            }
            else if ("KeyEvent.VK_PAGE_UP".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_PAGE_UP;
            }
            else if ("KeyEvent.VK_LEFT".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_LEFT;
            }
            else if ("KeyEvent.VK_RIGHT".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_RIGHT;
            }
            else if ("KeyEvent.VK_UP".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_UP;
            }
            else if ("KeyEvent.VK_DOWN".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_DOWN;
            }
            else if ("KeyEvent.VK_ENTER".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_ENTER;
            }
            else if ("KeyEvent.VK_SPACE".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_SPACE;
            }
            else if ("KeyEvent.VK_BACK_SPACE".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_BACK_SPACE;
            }
            else if ("KeyEvent.VK_WINDOWS".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_WINDOWS;
            }
            else if ("KeyEvent.VK_CONTEXT_MENU".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_CONTEXT_MENU;
            }
            else if ("KeyEvent.VK_SCROLL_LOCK".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_SCROLL_LOCK;
            }
            else if ("KeyEvent.VK_INSERT".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_INSERT;
            }
            else if ("KeyEvent.VK_DELETE".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_DELETE;
            }
            else if ("KeyEvent.VK_SEMICOLON".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_SEMICOLON;
            }
            else if ("KeyEvent.VK_QUOTE".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_QUOTE;
            }
            else if ("KeyEvent.VK_COMMA".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_COMMA;
            }
            else if ("KeyEvent.VK_PERIOD".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_PERIOD;
            }
            else if ("KeyEvent.VK_UNDERSCORE".equalsIgnoreCase(argEventCode)) {
                _keyEventCode = KeyEvent.VK_UNDERSCORE;
            }
            else if ("KeyEvent.VK_UNDEFINED".equalsIgnoreCase(argEventCode)) {
                // An explicit undefined value sets 0, so the key gets no mnemonic and no key
                // stroke.
                _keyEventCode = KeyEvent.VK_UNDEFINED;
            }
        }
        else if (!argEventCode.contains("KeyEvent.CHAR_UNDEFINED")) {
            // Text containing "KeyEvent.CHAR_UNDEFINED" skips parsing. Otherwise, for example,
            // "113" parses to VK_F2 and is taken, while "65" parses but leaves the code unchanged.
            try {
                int code = Integer.parseInt(argEventCode);
                // The codes of F1 to F12 (112 to 123) are taken, and 27, the value of
                // KeyEvent.VK_ESCAPE. Other numbers leave the key code unchanged.
                if (((code >= KeyEvent.VK_F1) && (code <= KeyEvent.VK_F12)) || ((code == KeyEvent.VK_ESCAPE) && (code != KeyEvent.CHAR_UNDEFINED))) {
                    _keyEventCode = code;
                }
            }
            catch (NumberFormatException ex) {
                // Text that is not a number is logged through Log4j's catching, and the key code
                // stays as it was.
                LOG.catching(ex);
            }
        }
    }

}
