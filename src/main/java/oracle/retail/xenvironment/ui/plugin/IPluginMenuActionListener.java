/*
 * Contract through which a plugin receives the menu key event chosen for it.
 */
package oracle.retail.xenvironment.ui.plugin;

import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;

public interface IPluginMenuActionListener {
    public void handlePluginAction(XenvMenuKeyEvent menukey);
}
