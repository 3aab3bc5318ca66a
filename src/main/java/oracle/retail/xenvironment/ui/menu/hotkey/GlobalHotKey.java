package oracle.retail.xenvironment.ui.menu.hotkey;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import oracle.retail.xenvironment.generated.ui.HotKeyType;
import oracle.retail.xenvironment.generated.ui.Menu;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A configured global hot key as the platform helpers register it: the Java key name, the native
 * code from the xenv-ui-keycode file, and the modifiers.
 */
final class GlobalHotKey
{
   private static final Logger LOG = LogManager.getLogger(GlobalHotKey.class);

   private final String _keyEventCode;
   private final int _nativeCode;
   private final Set<KeyModifier> _modifiers;

   private GlobalHotKey(String argKeyEventCode, int argNativeCode, Set<KeyModifier> argModifiers)
   {
      _keyEventCode = argKeyEventCode;
      _nativeCode = argNativeCode;
      _modifiers = argModifiers;
   }

   /**
    * Reads the menu keys whose hotKey is GLOBAL. Keys without a native code are logged and left
    * out.
    */
   static List<GlobalHotKey> configured(HotkeyHelper argHelper)
   {
      List<GlobalHotKey> keys = new ArrayList<>();
      for (Menu.MenuKeys.MenuKey cfg : argHelper.getMenuConfigHelper().getMenuCfgImpl().getMenuKeys().values())
      {
         if (cfg.getHotKey() != HotKeyType.GLOBAL)
         {
            continue;
         }
         int code = 0;
         try
         {
            code = argHelper.getKeycodeToScancodeCfgMgr().getIntegerVal(cfg.getKeyEventCode());
         }
         catch (NumberFormatException ex)
         {
            LOG.catching(ex);
         }
         if (code == 0)
         {
            LOG.warn("No native key code for global hot key {} ({})", cfg.getName(), cfg.getKeyEventCode());
            continue;
         }
         Set<KeyModifier> mods = EnumSet.noneOf(KeyModifier.class);
         if (cfg.getKeyMaskCTRL())
         {
            mods.add(KeyModifier.CTRL);
         }
         if (cfg.getKeyMaskALT())
         {
            mods.add(KeyModifier.ALT);
         }
         if (cfg.getKeyMaskSHIFT())
         {
            mods.add(KeyModifier.SHIFT);
         }
         keys.add(new GlobalHotKey(cfg.getKeyEventCode(), code, mods));
      }
      return keys;
   }

   /** The key name as the menu configures it, e.g. "KeyEvent.VK_F9". */
   String getKeyEventCode()
   {
      return _keyEventCode;
   }

   int getNativeCode()
   {
      return _nativeCode;
   }

   /** @return the platform's modifier mask of this key, from the platform's bits for Alt, Ctrl and Shift */
   int nativeModifiers(int argAlt, int argCtrl, int argShift)
   {
      return (_modifiers.contains(KeyModifier.ALT) ? argAlt : 0) | (_modifiers.contains(KeyModifier.CTRL) ? argCtrl : 0)
            | (_modifiers.contains(KeyModifier.SHIFT) ? argShift : 0);
   }

   /** A copy, so a receiver cannot change it. */
   Set<KeyModifier> getModifiers()
   {
      return _modifiers.isEmpty() ? EnumSet.noneOf(KeyModifier.class) : EnumSet.copyOf(_modifiers);
   }

   @Override
   public String toString()
   {
      return _keyEventCode + " [" + KeyModifier.toString(_modifiers) + "] = " + _nativeCode;
   }
}
