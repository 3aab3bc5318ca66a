package oracle.retail.xenvironment.ui.menu.hotkey;

import java.util.Set;

/**
 * Implementations should return quickly, since they run on the EDT.
 */
public interface HotkeyCallback {
   
   /**
    * This will be invoked on the Swing Event Dispatch Thread (EDT).
    * @param argKeyEventCode the key event code 
    * @param argModifiers the modifiers 
    */
   void callback(String argKeyEventCode, Set<KeyModifier> argModifiers);

}
