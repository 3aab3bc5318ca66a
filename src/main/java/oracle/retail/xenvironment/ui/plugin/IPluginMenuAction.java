package oracle.retail.xenvironment.ui.plugin;

/**
 * Allows the supervising application to register menu action listeners with plug-ins.
 * <P>
 * {@link #registerPluginActionListener(IPluginMenuActionListener)} and
 * {@link #unRegisterPluginActionListener(IPluginMenuActionListener)} are provided. Registered listeners are told
 * which menu key was handled by the plugin.
 */
public interface IPluginMenuAction {

    /**
     * Attach a key listener. Listener will be notified of the key pressed.
     * @param menuActionListener The listener to notify
     */
    void registerPluginActionListener(IPluginMenuActionListener menuActionListener);

    /**
     * Detach a key listener. Listener will not receive notifications of keys pressed.
     * @param menuActionListener The listener to detach.
     */
    void unRegisterPluginActionListener(IPluginMenuActionListener menuActionListener);
    
}
