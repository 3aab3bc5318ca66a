/*
 * Registers each configured global hot key with Windows for the thread running this helper. It
 * then polls that thread's message queue for WM_HOTKEY and posts the matching key event until
 * shouldQuit is true. Registration, polling and unregistration all run on this one thread, because
 * Windows ties a hot key registered without a window to the thread that registered it.
 */
package oracle.retail.xenvironment.ui.menu.hotkey;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Global hot keys on Windows: each key is registered with RegisterHotKey for this thread, whose
 * message queue is then polled for WM_HOTKEY until uninstall. The native codes of the
 * xenv-ui-keycode_windows file are virtual-key codes.
 */
final class WinHotkeyHelper extends HotkeyHelper
{
   private static final Logger LOG = LogManager.getLogger(WinHotkeyHelper.class);
   private static final int POLL_MILLIS = 50;
   /**
    * With this PeekMessage flag each message is taken off the queue, so it is handled only once.
    */
   private static final int PM_REMOVE = 1;

   @Override
   public void run()
   {
      User32 user32 = User32.INSTANCE;
      Map<Integer, GlobalHotKey> registered = new HashMap<>();
      List<GlobalHotKey> keys = GlobalHotKey.configured(this);
      for (int i = 0; i < keys.size(); i++)
      {
         GlobalHotKey key = keys.get(i);
         // MOD_NOREPEAT stops a held key from sending repeated messages; Ctrl+Shift, for example,
         // gives MOD_CONTROL | MOD_SHIFT | MOD_NOREPEAT.
         int mods = WinUser.MOD_NOREPEAT | key.nativeModifiers(WinUser.MOD_ALT, WinUser.MOD_CONTROL, WinUser.MOD_SHIFT);
         // Ids are the list index plus one; Windows returns the id in wParam, which selects the
         // key from the map.
         if (user32.RegisterHotKey(null, i + 1, mods, key.getNativeCode()))
         {
            registered.put(i + 1, key);
            LOG.info("Registered global hot key {}", key);
         }
         else
         {
            LOG.warn("Could not register global hot key {}, error {}", key, Kernel32.INSTANCE.GetLastError());
         }
      }
      try
      {
         WinUser.MSG msg = new WinUser.MSG();
         while (!shouldQuit())
         {
            while (user32.PeekMessage(msg, null, WinUser.WM_HOTKEY, WinUser.WM_HOTKEY, PM_REMOVE))
            {
               GlobalHotKey key = registered.get(msg.wParam.intValue());
               if (key != null)
               {
                  postEvent(key.getKeyEventCode(), key.getModifiers());
               }
            }
            // A hot key press waits at most about 50 ms before it is handled.
            Thread.sleep(POLL_MILLIS);
         }
      }
      catch (InterruptedException ex)
      {
         Thread.currentThread().interrupt();
      }
      finally
      {
         // Only the keys that registered are unregistered, whichever way the loop ends.
         for (Integer id : registered.keySet())
         {
            user32.UnregisterHotKey(null, id);
         }
      }
   }
}
