/*
 * Handles a menu key by handing the key event's run argument to the plugin service manager as the
 * plugin option to invoke.
 */
package oracle.retail.xenvironment.ui.menu.keyhandler;

import javax.inject.Inject;
import javax.inject.Provider;

import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.plugin.PluginServiceManager;

/**
 * The Class AppsPluginHandler.
 */
public class AppsPluginHandler extends AbstractKeyHandler {

    /**
     * Resolved through get() on every key press rather than once at injection time.
     */
    @Inject
    private Provider<PluginServiceManager> _pluginServiceManager;

    /**
     * @see oracle.retail.xenvironment.ui.menu.keyhandler.IKeyHandler#handleValid(oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent)
     */
    @Override
    public void handleValid(XenvMenuKeyEvent argKey) {
        _pluginServiceManager.get().invokePluginOption(argKey.getRunArgument());
    }
}
