package oracle.retail.xenvironment.ui.menu.hotkey;

import com.sun.jna.platform.unix.X11;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Global hot keys on X11: each key is grabbed on the root window over a connection of its own,
 * whose events are then polled until uninstall. The native codes of the xenv-ui-keycode_linux file
 * are X key symbols (e.g. 65478 for F9).
 */
final class X11HotkeyHelper extends HotkeyHelper
{
   private static final Logger LOG = LogManager.getLogger(X11HotkeyHelper.class);
   private static final int POLL_MILLIS = 50;
   /** Caps Lock and Num Lock must not stop a hot key from working, so each is grabbed with them too. */
   private static final int[] LOCK_VARIANTS = { 0, X11.LockMask, X11.Mod2Mask, X11.LockMask | X11.Mod2Mask };
   private static final int MODIFIER_MASK = X11.ShiftMask | X11.ControlMask | X11.Mod1Mask;

   /** Held while set, so the callback is not collected. */
   private X11.XErrorHandler _errorHandler;

   @Override
   public void run()
   {
      X11 x11 = X11.INSTANCE;
      X11.Display display = x11.XOpenDisplay(null);
      if (display == null)
      {
         LOG.warn("Cannot open the X display; no global hot keys");
         return;
      }
      X11.Window root = x11.XDefaultRootWindow(display);
      // keycode << 8 | modifiers -> hot key
      Map<Integer, GlobalHotKey> grabbed = new HashMap<>();
      // A key grabbed by another program gives an X error, which must not end the process.
      _errorHandler = (argDisplay, argError) -> {
         LOG.warn("X error {} on request {} while grabbing hot keys", argError.error_code, argError.request_code);
         return 0;
      };
      X11.XErrorHandler previous = x11.XSetErrorHandler(_errorHandler);
      try
      {
         for (GlobalHotKey key : GlobalHotKey.configured(this))
         {
            int keycode = x11.XKeysymToKeycode(display, new X11.KeySym(key.getNativeCode())) & 0xFF;
            if (keycode == 0)
            {
               LOG.warn("No key on this keyboard for global hot key {}", key);
               continue;
            }
            int mods = key.nativeModifiers(X11.Mod1Mask, X11.ControlMask, X11.ShiftMask);
            for (int lock : LOCK_VARIANTS)
            {
               x11.XGrabKey(display, keycode, mods | lock, root, 1, X11.GrabModeAsync, X11.GrabModeAsync);
            }
            grabbed.put(keycode << 8 | mods, key);
            LOG.info("Grabbed global hot key {}", key);
         }
         x11.XSync(display, false);
      }
      finally
      {
         x11.XSetErrorHandler(previous);
      }
      try
      {
         X11.XEvent event = new X11.XEvent();
         while (!shouldQuit())
         {
            while (x11.XPending(display) > 0)
            {
               x11.XNextEvent(display, event);
               if (event.type == X11.KeyPress)
               {
                  X11.XKeyEvent keyEvent = (X11.XKeyEvent) event.readField("xkey");
                  GlobalHotKey key = grabbed.get(keyEvent.keycode << 8 | (keyEvent.state & MODIFIER_MASK));
                  if (key != null)
                  {
                     postEvent(key.getKeyEventCode(), key.getModifiers());
                  }
               }
            }
            Thread.sleep(POLL_MILLIS);
         }
      }
      catch (InterruptedException ex)
      {
         Thread.currentThread().interrupt();
      }
      finally
      {
         for (Integer code : grabbed.keySet())
         {
            for (int lock : LOCK_VARIANTS)
            {
               x11.XUngrabKey(display, code >> 8, (code & 0xFF) | lock, root);
            }
         }
         x11.XCloseDisplay(display);
      }
   }
}
