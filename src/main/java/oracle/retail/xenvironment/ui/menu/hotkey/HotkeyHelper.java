package oracle.retail.xenvironment.ui.menu.hotkey;

import com.sun.jna.Platform;

import dtv.util.DtvThreadFactory;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import oracle.retail.xenvironment.ui.config.KeycodeToScancodeCfgMgr;
import oracle.retail.xenvironment.ui.config.ScancodeToKeycodeCfgMgr;
import oracle.retail.xenvironment.ui.menu.MenuConfigHelper;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Enables the registration and handling of global hotkeys across all supported platforms.
 */
public abstract class HotkeyHelper implements Runnable {

   private static final Logger LOG = LogManager.getLogger(HotkeyHelper.class);
   private MenuConfigHelper _menuConfigHelper;
   private ScancodeToKeycodeCfgMgr _scancodeToKeycodeCfgMgr;
   private KeycodeToScancodeCfgMgr _keycodeToScancodeCfgMgr;

   /**
    * Instantiates a platform-specific HotkeyHelper.
    * 
    * @return a platform-specific HotkeyHelper
    */
   protected static final HotkeyHelper make(MenuConfigHelper argMenuConfigHelper, ScancodeToKeycodeCfgMgr argScancodeToKeycodeCfgMgr,
         KeycodeToScancodeCfgMgr argKeycodeToScancodeCfgMgr)
   {
      final HotkeyHelper h;

      // Any platform that is neither Windows nor Mac falls back to the X11 helper.
      if (Platform.isWindows())
      {
         h = new WinHotkeyHelper();
      }
      else if (Platform.isMac())
      {
         h = new MacHotkeyHelper();
      }
      else
      {
         h = new X11HotkeyHelper();
      }
      // Set after construction, so subclass constructors must not read these fields.
      h._menuConfigHelper = argMenuConfigHelper;
      h._scancodeToKeycodeCfgMgr = argScancodeToKeycodeCfgMgr;
      h._keycodeToScancodeCfgMgr = argKeycodeToScancodeCfgMgr;
      return h;
   }

   /**
    * Both flags double as monitors for wait and notify between uninstall, waitForUninstall and the
    * loop thread.
    */
   private final AtomicBoolean _shouldQuit = new AtomicBoolean(false);
   private final AtomicBoolean _running = new AtomicBoolean(false);
   private HotkeyCallback _callback;
   /**
    * A single daemon thread runs the platform loop; see MyThreadFactory.
    */
   private final Executor _exec = Executors.newSingleThreadExecutor(new MyThreadFactory());

   protected HotkeyHelper()
   {
   }

   protected KeycodeToScancodeCfgMgr getKeycodeToScancodeCfgMgr() {
      return _keycodeToScancodeCfgMgr;
   }
   
   protected MenuConfigHelper getMenuConfigHelper() {
      return _menuConfigHelper;
   }

   protected ScancodeToKeycodeCfgMgr getScancodeToKeycodeCfgMgr() {
      return _scancodeToKeycodeCfgMgr;
   }

   /**
    * Registers a hotkey callback with the platform's global hotkey mechanism.
    * 
    * Do not block in the argHotkeyCallback. See {@link HotkeyCallback#callback(String, Set)}.
    * 
    * @param argHotkeyCallback the callback to invoke when a hotkey is detected
    */
   protected final void install(HotkeyCallback argHotkeyCallback)
   {
      if (argHotkeyCallback == null)
      {
         throw new NullPointerException();
      }
      // Only one install per helper; _callback is cleared only when run returns normally.
      if (_callback != null)
      {
         throw new IllegalStateException("already installed");
      }
      _callback = argHotkeyCallback;
      // Reset so a helper reinstalled after a clean run does not quit at once.
      _shouldQuit.set(false);
      _exec.execute(() -> {
         try
         {
            _running.set(true);
            try
            {
               run();
               _callback = null;
            }
            catch (Throwable ex)
            {
               // After a failure _callback stays set, so install cannot be called again on this
               // helper.
               LOG.catching(Level.FATAL, ex);
            }
         }
         finally
         {
            // Runs even when run throws, so uninstall is always woken.
            _running.set(false);
            synchronized (_running)
            {
               _running.notifyAll();
            }
         }
      });
   }

   protected final void postEvent(String argKeyEventCode, Set<KeyModifier> argModifiers)
   {
      // we don't care when this runs
      final HotkeyCallback callback = _callback;
      SwingUtilities.invokeLater(() -> callback.callback(argKeyEventCode, argModifiers));
   }

   /**
    * Returns whether this object has been instructed to quit.
    * 
    * @return {@code true} if this object has been instructed to quit, and {@code false} otherwise
    */
   protected final boolean shouldQuit()
   {
      return _shouldQuit.get();
   }

   /**
    * Indicates to the platform-specific instance to quit, and blocks up to ten seconds until it has stopped running.
    * 
    */
   protected final void uninstall() throws InterruptedException
   {
      // Set and notify under the same monitor that waitForUninstall waits on.
      synchronized (_shouldQuit)
      {
         _shouldQuit.set(true);
         _shouldQuit.notify();
      }
      // wait for _running false
      synchronized (_running)
      {
         // Skips the wait if the loop never started or has already ended; otherwise gives up after
         // 10000 ms.
         if (_running.get())
         {
            _running.wait(TimeUnit.SECONDS.toMillis(10));
         }
      }
   }

   /**
    * Blocks until the call to {@link #uninstall()} notifies us, for at most sixty seconds.
    */
   protected final void waitForUninstall() throws InterruptedException
   {
      synchronized (_shouldQuit)
      {
         // Returns on notify, after 60000 ms, or on a spurious wakeup; callers check shouldQuit.
         if (!_shouldQuit.get())
         {
            _shouldQuit.wait(TimeUnit.SECONDS.toMillis(60));
         }
      }
   }

   private static class MyThreadFactory implements ThreadFactory
   {
      private final ThreadFactory _adapted;

      MyThreadFactory()
      {
         _adapted = DtvThreadFactory.makeForDaemons("HotkeyMessageLoop");
      }

      @Override
      public Thread newThread(Runnable argR)
      {
         Thread newThread = _adapted.newThread(argR);
         // Maximum priority for the key message loop thread.
         newThread.setPriority(Thread.MAX_PRIORITY);
         return newThread;
      }
   }

}
