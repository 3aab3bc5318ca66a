/*
 * Changes what the screen shows according to the menu key's program to run, matched without case:
 * a plugin list prompt whose choice is invoked, the system info context, or the main context. Any
 * other value is ignored.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.plugin.IPlugin;
import oracle.retail.xenvironment.ui.plugin.PluginServiceManager;

/**
 * The Class SystemContextHandler.
 */
public class SystemContextHandler extends AbstractKeyHandler {

    @Inject
    private MenuHelper _menuHelper;

    @Inject
    private DisplayManager _displayManager;

    @Inject
    private PluginServiceManager _pluginServiceManager;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {
        String programToRun = argKey.getProgramToRun();
        // Upper-casing before the switch makes the match case-insensitive, so "Main_Context"
        // selects the MAIN_CONTEXT case.
        switch (programToRun.toUpperCase()) {
            case "MAIN_PLUGIN_CONTEXT":
                // The plugin chosen in the prompt goes to the plugin service manager as an
                // IPlugin, whereas AppsPluginHandler passes it a string run argument.
                IPlugin resp = _menuHelper.promptPluginList();
                _pluginServiceManager.invokePluginOption(resp);
                break;
            case "MAIN_SYSTEM_INFO_CONTEXT":
                _displayManager.requestChangeDisplayContext("MAIN_SYSTEM_INFO_CONTEXT");
                break;
            case "MAIN_CONTEXT":
                _displayManager.requestChangeDisplayContext("MAIN_CONTEXT");
                break;
            default:
                break;
        }
    }
}
