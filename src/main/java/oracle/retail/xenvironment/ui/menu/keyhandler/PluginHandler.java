/*
 * Forwards a menu key to the plugin active in the plugin body panel, then switches the display to
 * the main context when the program to run is MAIN_CONTEXT, compared without case.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.body.PlugInBodyPanel;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.plugin.IPlugin;

/**
 * The Class PluginHandler.
 */
public final class PluginHandler extends AbstractKeyHandler {

    @Inject
    private PlugInBodyPanel _plugInBodyPanel;

    @Inject
    private DisplayManager _displayManager;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {
        IPlugin plugin = _plugInBodyPanel.getActivePlugin();
        plugin.handleAction(argKey);

        // Checked after the plugin has handled the action, so the plugin sees the key before the
        // context changes.
        if ("MAIN_CONTEXT".equalsIgnoreCase(argKey.getProgramToRun())) {
            _displayManager.requestChangeDisplayContext("MAIN_CONTEXT");
        }
    }
}
