package oracle.retail.xenvironment.ui.menu.keyhandler;

import dtv.util.DtvMultiStorage;

import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class KeyHandlerFactory.
 */
public final class KeyHandlerFactory {

    /** The Constant LOG. */
    private static final Logger LOG = LogManager.getLogger(KeyHandlerFactory.class);

    /** The key registrant list. */
    private final DtvMultiStorage<String, IKeyHandler> _keyRegistrantList;

    /** The menu key list. */
    private final Map<String, MenuKey> _menuKeyList;

    @Inject
    private Provider<PluginHandler> _pluginHandlerProvider;

    @Inject
    private IKeyHandlerLocator _handlers;

    /**
     * Instantiates a new key handler factory.
     */
    private KeyHandlerFactory() {
        _keyRegistrantList = new DtvMultiStorage<>();
        // TreeMap keeps menu keys ordered by name. Enrolling under an existing name replaces that
        // entry.
        _menuKeyList = new TreeMap<>();
    }

    /**
     * Adds the key registrant.
     *
     * @param argType the type
     * @param argRegistrant the registrant
     */
    public void enrollKeyRegistrant(String argType, IKeyHandler argRegistrant) {
        LOG.trace("enrollKeyRegistrant({},{})", argType, argRegistrant);
        // A handler already enrolled under this type is not added again, so it is not listed
        // twice.
        if (!_keyRegistrantList.containsValue(argType, argRegistrant)) {
            _keyRegistrantList.put(argType, argRegistrant);
        }
    }

    /**
     * Adds the menu key registrant.
     *
     * @param argMenukeyName the menukey name
     * @param argMenuKey the menu key
     */
    public void enrollMenuKeyRegistrant(String argMenukeyName, MenuKey argMenuKey) {
        LOG.trace("enrollMenuKeyRegistrant({},{})", argMenukeyName, argMenuKey);

        // A null key is ignored, so any entry already stored under that name is kept.
        if (argMenuKey != null) {
            _menuKeyList.put(argMenukeyName, argMenuKey);
        }
    }

    /**
     * Returns the appropriate IKeyHandlers for the specified command.
     *
     * @param argActionCommand the action command
     * @return the invocation handlers
     * @throws KeyHandlerUndefinedException if no handler is defined for the command
     */
    public List<IKeyHandler> getKeyHandlers(String argActionCommand) throws KeyHandlerUndefinedException {

        // A null command throws NullPointerException here, because switch on a String needs a
        // non-null value.
        switch (argActionCommand) {
            case "":
            case "NO_ACTION":
                // Returns null rather than an empty list, so callers must test for null.
                return null;
            case "PLUGIN_ACTION":
                PluginHandler pluginHandler = _pluginHandlerProvider.get();
                // If the provider yields null, the result is an empty list instead of a singleton.
                return pluginHandler == null ? Collections.emptyList() : Collections.singletonList(pluginHandler);
            case "INFO_PRIOR":
            case "INFO_NEXT":
            case "INFO_VK1":
            case "INFO_VK2":
            case "INFO_VK3":
            case "INFO_VK4":
            case "INFO_VK5":
            case "ALERT_PREVIOUS":
            case "ALERT_NEXT":
            case "ALERT_VIEW":
            case "ALERT_DELETE":
            case "PASSWORD_CANCELED":
            case "PASSWORD_FAILED":
            case "PASSWORD_INSUFFICIENT_ACCESS":
            case "PASSWORD_CONFIRMED":
            case "DIALOG_ACKNOWLEDGE":
            case "DIALOG_CANCEL":
            case "DIALOG_CONFIRM":
            case "DIALOG_DECLINE":
                // These commands go to every handler enrolled under that exact name through
                // enrollKeyRegistrant, and there may be several.
                return _keyRegistrantList.getList(argActionCommand);
            default:
                // All other commands are resolved only through the locator. Enrolled registrants
                // are not consulted.
                IKeyHandler handler = _handlers.locateKeyHandler(argActionCommand);
                if (handler == null) {
                    // Logged at TRACE, then thrown, so an unknown command never yields an empty or
                    // null result.
                    throw LOG.throwing(Level.TRACE, new KeyHandlerUndefinedException(argActionCommand));
                }
                return Collections.singletonList(handler);
        }
    }

    /**
     * Returns the menu key event for the specified key event.
     *
     * @param keyEvent the Key Event
     * @return the menu key event
     */
    public XenvMenuKeyEvent getMenuKeyRegistrant(KeyEvent keyEvent) {
        // A key matches on an equal code or, for a numpad event, when the stored code plus '0'
        // equals the event code: stored 5 matches 53. Ctrl, Alt and Shift must then match exactly,
        // so an extra modifier rules a key out.
        Optional<MenuKey> found = _menuKeyList.values().stream().filter(key -> {
            int keyEventCode = key.getKeyEventCode();
            if (keyEventCode == keyEvent.getKeyCode()) {
                return true;
            } else if (keyEvent.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
                return (keyEventCode + '0') == (keyEvent.getKeyCode());
            }
            return false;
        }).filter(key -> keyEvent.isControlDown() == key.isMaskControl()).filter(key -> keyEvent.isAltDown() == key.isMaskAlt()).filter(
                key -> keyEvent.isShiftDown() == key.isMaskShift()).findAny();

        if (found.isPresent()) {
            MenuKey key = found.get();
            LOG.debug("Key Found: {} - {} - {}", keyEvent.getKeyCode(), key.getMenukeyName(), key.getProgramToRun());
            return XenvMenuKeyEvent.make(key);
        } else if (!_menuKeyList.containsKey(String.valueOf(keyEvent.getKeyCode()))) {
            LOG.debug("No MenuKey mapped to event: {}", keyEvent.getKeyCode());
        }
        _menuKeyList.get("VK_ENTER");
        // Fallback looks up a key named by the decimal key code, such as "10". A missing name
        // gives null, which is passed to make as is.
        return XenvMenuKeyEvent.make(_menuKeyList.get(String.valueOf(keyEvent.getKeyCode())));
    }

    /**
     * Removes the key registrant.
     *
     * @param type the type
     */
    public void removeKeyRegistrant(String type) {
        _keyRegistrantList.remove(type);
    }

    /**
     * Removes the menu key registrant.
     *
     * @param menuKeyName the key
     */
    public void removeMenuKeyRegistrant(String menuKeyName) {
        _menuKeyList.remove(menuKeyName);
    }

    /**
     * Removes the key registrant.
     *
     * @param argType the type
     * @param argRegistrant the registrant
     */
    public void unenrollKeyRegistrant(String argType, IKeyHandler argRegistrant) {
        _keyRegistrantList.remove(argType, argRegistrant);
    }
}
