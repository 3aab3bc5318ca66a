package oracle.retail.xenvironment.ui.menu.hotkey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * macOS has no global hot keys here: the loop only waits to be uninstalled.
 */
final class MacHotkeyHelper extends HotkeyHelper
{
   private static final Logger LOG = LogManager.getLogger(MacHotkeyHelper.class);

   @Override
   public void run()
   {
      LOG.warn("Global hot keys are not supported on this platform");
      try
      {
         while (!shouldQuit())
         {
            waitForUninstall();
         }
      }
      catch (InterruptedException ex)
      {
         Thread.currentThread().interrupt();
      }
   }
}
