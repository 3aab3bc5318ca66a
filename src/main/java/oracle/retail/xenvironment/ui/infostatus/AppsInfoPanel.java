/*
 * Builds a left-to-right row of application tiles. It adds one tile for each apps menu key in the
 * menu configuration, then one for each active plugin whose class carries the XenvPluginApp
 * annotation. Each tile is a panel holding an EnvButton built through the MenuKey factory, with
 * the translated key label as a white caption below it. The constructor only sets layout and
 * appearance; init uses the injected helpers, so it has to run after injection.
 */
package oracle.retail.xenvironment.ui.infostatus;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Collection;

import javax.inject.Inject;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import oracle.retail.xenvironment.generated.ui.Menu;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.component.EnvPanel;
import oracle.retail.xenvironment.ui.component.MJLabel;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.EnvButton;
import oracle.retail.xenvironment.ui.menu.MenuConfigHelper;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.plugin.IPlugin;
import oracle.retail.xenvironment.ui.plugin.PluginServiceManager;
import oracle.retail.xenvironment.ui.plugin.XenvPluginApp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AppsInfoPanel extends EnvPanel {

    private static final long serialVersionUID = 1L;
    private static final Logger LOG = LogManager.getLogger(AppsInfoPanel.class);

    @Inject
    private MenuConfigHelper _menuHelper;

    @Inject
    private PluginServiceManager _pluginServiceManager;

    @Inject
    private MenuKey.Factory _menuKeyFactory;

    /**
     * Sets only layout and colours; no tiles exist until init runs.
     */
    private AppsInfoPanel() {
        super(new FlowLayout(FlowLayout.LEADING));

        setOpaque(true);
        setBackground(Colors.APP_BG_GREY);
        setPreferredSize(new Dimension(20, 100));
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }

    private void init() {

        // Configured app keys are added first, so plugin tiles always come after them.
        for (Menu.MenuKeys.MenuKey key : _menuHelper.getMenuCfgImpl().getAppsMenuKeys()) {
            add(makeAppIcon(key, null));
        }

        //
        // Plugin menu key
        //
        Collection<IPlugin> plugins = _pluginServiceManager.getActivePlugins();
        // A null plugin collection simply produces no plugin tiles.
        if (plugins != null) {
            for (IPlugin objPlugin : plugins) {
                // Throwable is caught per plugin. A plugin that fails while its annotation,
                // configuration or display name is read is logged and skipped, and the remaining
                // plugins still get tiles.
                try {
                    XenvPluginApp appAnnotation = objPlugin.getClass().getAnnotation(XenvPluginApp.class);
                    if (appAnnotation != null) {
                        // Every plugin tile starts from the APPS_PLUGIN key configuration. Its
                        // label is overwritten with the plugin's display name before the tile is
                        // built, so both the caption and the accessible name show that name.
                        Menu.MenuKeys.MenuKey key = _menuHelper.getMenuCfgImpl().getMenuKeyCfg("APPS_PLUGIN");
                        key.setKeyLabel(objPlugin.getDisplayName());
                        add(makeAppIcon(key, objPlugin));
                     }
                } catch (Throwable e) {
                   // Log the error and continue on
                   LOG.error("Plugin unavailable", e);
                }
            }
        }

    }

    private EnvPanel makeAppIcon(Menu.MenuKeys.MenuKey cfg, IPlugin objPlugin) {
        EnvPanel registerStatus = new EnvPanel(new BorderLayout());

        registerStatus.setBounds(2, 14, 2, 14);
        registerStatus.setPreferredSize(new Dimension(100, 100));
        registerStatus.setOpaque(true);
        registerStatus.setBackground(Colors.APPS_ICON_BACKGROUND);

        registerStatus.add(makeButton(cfg, objPlugin), BorderLayout.CENTER);
        // tr only translates labels that start with "_", so a plugin display name without that
        // prefix appears verbatim.
        JLabel registerStatusTitle = new MJLabel(TranslationHelper.tr(cfg.getKeyLabel()), SwingConstants.CENTER);

        registerStatusTitle.setForeground(Colors.WHITE);
        registerStatus.add(registerStatusTitle, BorderLayout.SOUTH);

        return registerStatus;
    }

    private EnvButton makeButton(Menu.MenuKeys.MenuKey cfg, IPlugin objPlugin) {
        MenuKey.Builder menuKeyBuilder = _menuKeyFactory.newBuilder();
        menuKeyBuilder.setKeyDef(cfg.getName());
        // Without a plugin, the button comes only from the configured key name. A plugin adds its
        // icon path and passes its id as the run argument. It turns off the password prompt when
        // the plugin needs no app security; otherwise the builder's own password setting is kept.
        if (objPlugin != null) {
            menuKeyBuilder.setImage(objPlugin.getAppIconPath());
            menuKeyBuilder.setRunArgument(objPlugin.getPluginId());
            if (!objPlugin.getAppSecurityRequired()) {
                menuKeyBuilder.setPromptPassword(false);
            }
        }
        EnvButton menuKey = menuKeyBuilder.build().getMenuKey();
        // With no fill and no border, only the icon shows over the tile's background.
        menuKey.setOpaque(false);
        menuKey.setContentAreaFilled(false);
        menuKey.setBorderPainted(false);
        // Gives screen readers the same translated label as the caption.
        menuKey.getAccessibleContext().setAccessibleName(TranslationHelper.tr(cfg.getKeyLabel()));
        return menuKey;
    }

}
