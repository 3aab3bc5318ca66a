/*
 * Maps global hot-key combinations from the menu configuration to MenuKeys and runs their actions
 * when the platform listener reports a press. init optionally installs a HotkeyHelper with
 * hotkeyCallback, then fills _hotKeyRegistration, then registers shutDown as an exit listener that
 * stops the helper. The callback rebuilds a KeyKey from the reported code and modifiers, looks it
 * up and passes a matching key to MenuHelper.processKeyFunction. Because installation comes before
 * the map is filled, a press arriving in between finds no entry and is ignored.
 */
package oracle.retail.xenvironment.ui.menu.hotkey;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvMain;
import oracle.retail.xenvironment.ui.config.KeycodeToScancodeCfgMgr;
import oracle.retail.xenvironment.ui.config.ScancodeToKeycodeCfgMgr;
import oracle.retail.xenvironment.ui.menu.MenuConfigHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class HotKeyHandlerManager {

   private static final Logger LOG = LogManager.getLogger(HotKeyHandlerManager.class);
   /** Coordinate the registration of a global hot key. */
   private final Map<KeyKey, MenuKey> _hotKeyRegistration = new HashMap<>();
   @Inject
   private MenuConfigHelper _menuConfigHelper;
   @Inject
   private MenuHelper _menuHelper;
   @Inject
   private XenvEventQueue _xQueue;
   @Inject
   private XenvConfig _xenvConfig;
   @Inject
   private DisplayManager _displayManager;
   @Inject
   private ScancodeToKeycodeCfgMgr _scancodeCfg;
   @Inject
   private KeycodeToScancodeCfgMgr _keycodeCfg;
   @Inject
   private MenuKey.Factory _menuKeyFactory;
   private HotkeyHelper _hotkeyHelper;

   private HotKeyHandlerManager()
   {
   }

   /**
    * Per the HotkeyCallback contract this runs on the Event Dispatch Thread, so it must not block.
    */
   private void hotkeyCallback(String argKeyEventCode, Set<KeyModifier> argModifiers)
   {
      // Any Throwable is logged and swallowed, so a failing action never escapes into the
      // listener's event dispatch.
      try {
         LOG.debug(
               () -> "Processing key pressed event: {Keycode = " + argKeyEventCode + ", Modifiers = " + KeyModifier.toString(argModifiers) + "}");

         // Look up the system level hot key for this key combination
         MenuKey key = _hotKeyRegistration.get(new KeyKey(argKeyEventCode, argModifiers));
         // Combinations with no registered key, and any press while the event queue reports a
         // popup, are dropped.
         if (key != null && !_xQueue.isPopup())
         {
            // Get the key-name to send the action to the system
            final String actionCommand = key.getActionCommand();
            final String programToRun = key.getProgramToRun();

            // IPC and command prompt hotkeys are processed even when the
            // display manager has hotkeys disabled
            if (_displayManager.isHotKeyEnabled() || "IPC".equals(actionCommand)
                  || "CommandPrompt".equalsIgnoreCase(programToRun))
            {
               LOG.info("Processing system hotkey: " + key + " : " + programToRun);
               // XenvMenuKeyEvent.make cannot return null here because key was checked above.
               _menuHelper.processKeyFunction(actionCommand, XenvMenuKeyEvent.make(key), true);
            }
         }
      } catch (Throwable ex) {
         LOG.catching(ex);
      }
   }

   private void init()
   {
      HotkeyHelper hotkeyHelper = null;
      // With the listener setting off no helper is installed, yet the global keys are still
      // registered below and shutDown has nothing to stop.
      if (_xenvConfig.isHotKeyListenerEnabled())
      {
         hotkeyHelper = HotkeyHelper.make(_menuConfigHelper, _scancodeCfg, _keycodeCfg);
         try
         {
            // An install failure is only logged; the helper is still kept below, so shutDown will
            // later call uninstall on it.
            hotkeyHelper.install(this::hotkeyCallback);
         }
         catch (Exception ex)
         {
            LOG.error("Error registering listener with Xenvironment hot key service", ex);
         }
      }
      // Register the configured global hot keys
      Set<String> hotKeyNames = _menuConfigHelper.getMenuCfgImpl().getHotKeyNames();
      for (String n : hotKeyNames)
      {
         MenuKey menuKey = _menuKeyFactory.valueOf(n);
         // Keys that are not hot keys are skipped, and hot keys that are not global are only
         // logged, never put in the map.
         if (menuKey.isHotKey())
         {
            if (menuKey.isGlobalHotKey())
            {
               // A later name with the same code and modifiers replaces the earlier entry in the
               // map.
               _hotKeyRegistration.put(new KeyKey(menuKey), menuKey);
               LOG.info("Create system hotkey assignment:" + menuKey.getMenukeyName() + " : " + menuKey.getKeyEventCode());
            }
            else
            {
               LOG.info("Create key event dispatcher assignment:" + menuKey.getMenukeyName() + " : " + menuKey.getKeyEventCode());
            }
         }
      }
      _hotkeyHelper = hotkeyHelper;
      // Ties the listener thread's shutdown to application exit.
      XenvMain.addExitListener(this::shutDown);
   }

   private void shutDown()
   {
      // Null when the hot-key listener setting is off.
      if (_hotkeyHelper != null)
      {
         try
         {
            // Waits at most ten seconds for the listener loop to stop; an interruption is logged
            // at WARN and shutdown carries on.
            _hotkeyHelper.uninstall();
         }
         catch (InterruptedException ex)
         {
            LOG.catching(Level.WARN, ex);
         }
      }
   }

}
