/*
 * Tracks the plugins registered through an injected optional map keyed by plugin id, and switches
 * the display to one on request. init copies every registered plugin into the enabled list that
 * getActivePlugins returns; that list is null until init has run. invokePluginOption by id looks
 * the plugin up. The plugin overload records it as current, shows its view in the plugin body
 * panel, resets it and requests its menu context.
 */
package oracle.retail.xenvironment.ui.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import oracle.retail.xenvironment.ui.DisplayManager;
import oracle.retail.xenvironment.ui.body.PlugInBodyPanel;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PluginServiceManager {
    private static final Logger LOG = LogManager.getLogger(PluginServiceManager.class);

    private List<IPlugin> _enabledPlugins;
    private IPlugin _currentPlugin;

    @Inject
    private PlugInBodyPanel _plugInBodyPanel;
    @Inject
    private DisplayManager _displayManager;
    @Inject
    private Optional<Map<String, IPlugin>> _registeredPlugins;

    /**
     * Private, so no code outside this class can create an instance with new; the injected fields
     * must be filled before the other methods are used.
     */
    private PluginServiceManager() {
        LOG.info("Initializing Plugin Manager");
    }

    public Collection<IPlugin> getActivePlugins() {
        return _enabledPlugins;
    }

    public IPlugin getCurrentPlugin() {
        return _currentPlugin;
    }

    public void invokePluginOption(IPlugin plugin) {
        // ignore a null plugin
        if (plugin != null) {
            // set currently selected plugin
            setCurrentPlugin(plugin);

            // display selected plugin details.
            _plugInBodyPanel.setPluginView(plugin);

            // force refresh
            plugin.reset();

            // show the appropriate context
            _displayManager.requestChangeDisplayContext("MAIN_PLUGIN_CONTEXT", plugin.getPluginMenuContext());
        }
    }

    public void invokePluginOption(String pluginId) {
        // A null id fails on isEmpty with a NullPointerException that is logged only at trace
        // level, and an unknown id's IllegalArgumentException goes to the general handler; an
        // empty id or absent map yields null, which the overload ignores.
        try {
            invokePluginOption(getPlugin(pluginId));
        } catch (NullPointerException npe) {
            LOG.catching(Level.TRACE, npe);
        } catch (Exception e) {
            LOG.catching(e);
        }
    }

    private IPlugin getPlugin(String argPluginId) {
        if (argPluginId.isEmpty() || !_registeredPlugins.isPresent()) {
            return null;
        }

        // containsKey separates an unknown id, which throws, from an id mapped to null, which
        // returns null and is ignored.
        if (_registeredPlugins.get().containsKey(argPluginId)) {
            return _registeredPlugins.get().get(argPluginId);
        } else {
            throw new IllegalArgumentException("Plugin [" + argPluginId + "] not found");
        }
    }

    private void init() {
        List<IPlugin> enabledPlugins = new ArrayList<>();

        if (_registeredPlugins.isPresent()) {
            LOG.debug("Qty of Plugins: " + _registeredPlugins.get().size());
            // Every registered plugin is enabled, in the map's iteration order.
            for (Map.Entry<String, IPlugin> entry : _registeredPlugins.get().entrySet()) {
                String pluginName = entry.getKey();
                LOG.debug(() -> "Plugin: " + pluginName);

                IPlugin plugin = entry.getValue();
                enabledPlugins.add(plugin);
            }
        }

        // getActivePlugins hands out this synchronized wrapper itself, so callers share this list.
        _enabledPlugins = Collections.synchronizedList(enabledPlugins);
    }

    private void setCurrentPlugin(IPlugin argCurrentPlugin) {
        _currentPlugin = argCurrentPlugin;
    }
}
