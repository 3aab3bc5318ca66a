package oracle.retail.xenvironment.ui;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.menu.MenuConfigHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.menu.keyhandler.KeyHandlerFactory;

/**
 * Key event dispatcher used by Xenvironment to intercept key events to handle hot keys.
 *
 */

public final class XenvEventQueue implements KeyEventDispatcher {

    /**
     * Private variable to track when a dialog is being displayed as a PopUp. Cannot be accessed directly.
     */
    private AtomicBoolean _isPopup = new AtomicBoolean();

    // Dependencies
    @Inject
    private MenuConfigHelper _menuConfigHelper;

    @Inject
    private DisplayManager _displayManager;

    @Inject
    private KeyHandlerFactory _keyHandlerFactory;

    @Inject
    private MenuHelper _menuHelper;

    @Inject
    private XenvConfig _xenvConfig;

    /**
     * Do not instantiate directly.
     */
    private XenvEventQueue() {
        // No-op
    }

    /**
     * This method intercepts all key events. Key functions of the configured menu keys are executed here.
     *
     * @param argEvent
     *            key event occurred
     * @return boolean value indicating if key event was consumed; true indicates it was consumed, false indicates continue with current event processing
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent argEvent) {

        // Key Events
        int id = argEvent.getID();
        // Returning true stops further dispatch of the event; returning false lets normal AWT
        // processing continue.
        int keyCode = argEvent.getKeyCode();

        if (_xenvConfig.isKeyboardTraversalEnabled()) {

            // Do not intercept <tab> and <space> keys
            if (keyCode == KeyEvent.VK_TAB || keyCode == KeyEvent.VK_SPACE) {
                return false;
            }

            // Do not intercept up/down arrow keys, nor left/right arrow keys on the MAIN_SYSTEM_INFO_CONTEXT screen
            if (_displayManager.getCurrentDisplayContext().equals("MAIN_SYSTEM_INFO_CONTEXT") && (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN) {
                return false;
            }

        }


        if (keyCode == KeyEvent.VK_ESCAPE && !isPopup() && id != KeyEvent.KEY_RELEASED) {

            String currCtx = _displayManager.getCurrentDisplayContext();
            // equalsIgnoreCase on the literal tolerates a null context; on the main and DR
            // contexts escape falls through to the checks below.
            if (!"MAIN_CONTEXT".equalsIgnoreCase(currCtx) && !"MAIN_DISASTER_RECOVERY_CONTEXT".equalsIgnoreCase(currCtx)) {
                // If we are not on the main or DR context press the escape button to take us
                // back.
                _displayManager.requestChangeDisplayContext("MAIN_CONTEXT");
                return true;
            }
        }

        /*
         * Check to see if we have a dialog up.. if we do not process the XenvMenuKeyEvent key events
         */
        if (isPopup()) {

            // While a popup is shown every key passes through unhandled, so the dialog receives
            // its own keys.
            return false;

        }

        if (id == KeyEvent.KEY_PRESSED && keyCode != KeyEvent.VK_UNDEFINED) {


            /*
             * Check to see if we have a dialog up.. if we do not process the XenvMenuKeyEvent key events
             */
            if (isPopup()) {

                return false;

            }


            /*
             * Check to see if the keyEvent is registered and configured in the menu to perform a key function
             */
            XenvMenuKeyEvent menuKey = _keyHandlerFactory.getMenuKeyRegistrant(argEvent);
            // A registered non-global hot key wins over the modifier shortcuts below, even when
            // modifiers are held.
            if (menuKey != null && menuKey.isHotKey() && !menuKey.isGlobalHotKey()) {
                argEvent.consume();
                _menuHelper.processKeyFunction(menuKey.getActionCommand(), menuKey, true);
                return true;
            } else if (argEvent.isAltDown() || argEvent.isControlDown() || argEvent.isShiftDown()) {

                if (argEvent.isShiftDown() && argEvent.isControlDown() && keyCode == KeyEvent.VK_END) {
                    XenvMain.shutDown(0);
                } else if (argEvent.isAltDown() && keyCode == KeyEvent.VK_F4) {

                    // Alt+F4 is consumed with no action, so no component receives it.
                    return true;

                } else if (argEvent.isAltDown() && keyCode == KeyEvent.VK_V) {
                    _menuHelper.promptVersionMessage();
                    return true;

                } else if (argEvent.isAltDown() && argEvent.isControlDown() && keyCode == KeyEvent.VK_I) {
                    // The result of showSystemInfoScreen decides whether the event is consumed.
                    return _menuHelper.showSystemInfoScreen();
                }
            } else if (menuKey != null && !_menuConfigHelper.getMenuCfgImpl().getHotKeyNames().contains(menuKey.getMenukeyName())) {
                argEvent.consume();
                _menuHelper.processKeyFunction(menuKey.getActionCommand(), menuKey, true);
                return true;
            }
        }

        // Any key not handled above is consumed in every context except the plugin context, where
        // components still receive it; the context must not be null here.
        if (_displayManager.getCurrentDisplayContext().equals("MAIN_PLUGIN_CONTEXT")) {
            return false;
        }

        return true;
    }

    /**
     * @return the isPopup
     *
     */
    public boolean isPopup() {

        return _isPopup.get();

    }

    /**
     * @param isPopup
     *            Sets the isPopup
     */
    public void setPopup(boolean isPopup) {
        // getAndSet returns the previous value, so the please-wait is hidden and the frame raised
        // whenever the flag was true before, including when the popup closes.
        if (_isPopup.getAndSet(isPopup)) {
            XenvFrame.hidePleaseWait();
            XenvFrame.forceToFront(); // Bring the app to the front
        }
    }

}
