/*
 * Lists the three modifier keys a hot-key press can carry, with helpers to test a bit mask and
 * print a set for logs.
 */
package oracle.retail.xenvironment.ui.menu.hotkey;

import java.util.Set;
import java.util.stream.Collectors;

public enum KeyModifier {
   SHIFT, CTRL, ALT;

   /**
    * True only when every bit of mod is set in mods, e.g. isSet(6, 2) is true but isSet(6, 3) is
    * false.
    */
   protected static final boolean isSet(int mods, int mod)
   {
      return (mods & mod) == mod;
   }

   protected static String toString(Set<KeyModifier> argMods)
   {
      return argMods
            .stream()
            .map(Enum::toString)
            .collect(Collectors.joining(", "));
   }
}
