package oracle.retail.xenvironment.ui.plugin;

import java.awt.Component;

import oracle.retail.xenvironment.ui.XenvImage;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.task.ITimerTask;
import oracle.retail.xenvironment.ui.task.TaskTypes;

/**
 * The basic interface provided by a plugin. A plugin provides a visual element, its root component, that is placed on
 * the application's display.
 */
public interface IPlugin extends ITimerTask<TaskTypes> {

    /**
     * A plugin can supply an image that contains the icon to represent the plugin.
     * 
     * @return XenvImage
     */
    XenvImage getAppIconPath();

    /**
     * AbstractPlugin returns true by default.
     */
    boolean getAppSecurityRequired();

    /**
     * @return plugin display name in the hosting applications locale.
     */
    String getDisplayName();

    /**
     * Identifier of the plugin, for example "dbCtlMonitorPlugin".
     */
    String getPluginId();
    
    /**
     * Menu context name for the plugin. AbstractPlugin defaults to "MAIN_PLUGIN_CONTEXT".
     */
    String getPluginMenuContext();

    /**
     * Returns the plugin version.
     * 
     * @return The plugin version.
     */
    String getPluginVersion();

    /**
     * @return the root of the components.
     */
    Component getRootComponent();

    /**
     * Handles a menu key.
     * 
     * @param menuKey
     */
    void handleAction(XenvMenuKeyEvent menuKey);

    /**
     * Initialize the plugin.
     */
    void init();

    /**
     * Reset the plug-in's state.
     */
    void reset();

    /**
     * Start the plugin.
     */
    void start();

    /**
     * Terminates any background processes.
     */
    void stop();

}
