/*
 * Map key combining a key event code string with an ALT/CTRL/SHIFT bit mask, built either from a
 * configured MenuKey or from a reported press, so both compare equal when code and modifiers
 * match.
 */
package oracle.retail.xenvironment.ui.menu.hotkey;

import java.util.Set;

import oracle.retail.xenvironment.ui.menu.MenuKey;

class KeyKey {
   /**
    * Each modifier owns one bit, so CTRL plus SHIFT gives 2 | 4 = 6.
    */
   private static final int ALT = 1;
   private static final int CTRL = 2;
   private static final int SHIFT = 4;
   private final int _modifiers;
   private final String _keyEventCode;

   public KeyKey(MenuKey menuKey)
   {
      int modifiers = 0;
      if (menuKey.isMaskAlt())
      {
         modifiers |= ALT;
      }
      if (menuKey.isMaskControl())
      {
         modifiers |= CTRL;
      }
      if (menuKey.isMaskShift())
      {
         modifiers |= SHIFT;
      }
      _modifiers = modifiers;
      _keyEventCode = menuKey.getKeyEventCodeString();
   }

   public KeyKey(String argKeyEventCode, Set<KeyModifier> argModifiers)
   {
      int modifiers = 0;

      // OR-ing makes order irrelevant, and a Set holds each modifier at most once.
      for (KeyModifier mod : argModifiers.toArray(new KeyModifier[0]))
      {
         switch (mod)
         {
            case ALT:
               modifiers |= ALT;
               break;
            case CTRL:
               modifiers |= CTRL;
               break;
            case SHIFT:
               modifiers |= SHIFT;
               break;
            default:
               break;
         }
      }
      _modifiers = modifiers;
      _keyEventCode = argKeyEventCode;
   }

   @Override
   public boolean equals(Object argObj)
   {
      if (this == argObj)
      {
         return true;
      }
      if (!(argObj instanceof KeyKey))
      {
         return false;
      }
      KeyKey other = (KeyKey) argObj;
      // Needs a non-null code on both sides; codes compare case-sensitively.
      return other._modifiers == _modifiers && other._keyEventCode.equals(_keyEventCode);
   }

   @Override
   public int hashCode()
   {
      // Consistent with equals since it uses the same two fields; for modifiers 6 the mask adds 6
      // * 37 = 222.
      int res = 13;
      res += _keyEventCode.hashCode() * 37;
      res += _modifiers * 37;
      return res;
   }
}
