/*
 * Shows a plugin view made of a tabbed pane with an event log tab and a version history tab. init
 * builds both tab panels from the injected connection, config, menu and font helpers, then lets
 * the base class lay out the pane. Menu keys routed to handlePluginAction either switch tabs or
 * refresh the data of the tab in front. handlePluginAction relies on init having run first, since
 * the panel fields are only set there.
 */
package oracle.retail.xenvironment.ui.plugin;

import java.awt.Component;

import javax.inject.Inject;
import javax.swing.JTabbedPane;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.db.ConnectionMgr;
import oracle.retail.xenvironment.ui.db.IDatapanel;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.menu.XenvMenuKeyEvent;
import oracle.retail.xenvironment.ui.plugin.eventlog.EventLogPluginTabPanel;
import oracle.retail.xenvironment.ui.plugin.versionhistory.VersionHistoryPluginTabPanel;

public class DbCtlMonitorPlugin extends AbstractPlugin {

    private final JTabbedPane _tabbedPane = new JTabbedPane();
    private EventLogPluginTabPanel _eventLogPanel;
    private VersionHistoryPluginTabPanel _versionHistoryPanel;
    @Inject private ConnectionMgr _connectionMgr;
    @Inject private MenuHelper _menuHelper;
    @Inject private FontConfigHelper _fontConfigHelper;
    @Inject private XenvConfig _cfgMgr;
    
    @Override
    public String getPluginId() {
        return "dbCtlMonitorPlugin";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPluginMenuContext() {
        // Returns its own menu context instead of the base MAIN_PLUGIN_CONTEXT, so this plugin can
        // have a menu set of its own.
        return "MAIN_PLUGIN_CONTEXT_DBCTLMONITOR";
    }

    @Override
    public void handlePluginAction(XenvMenuKeyEvent menukey) {
        // The program name is upper-cased first, so key names match in any letter case; indexes 0
        // and 1 follow the order of the addTab calls in init.
        switch (menukey.getProgramToRun().toUpperCase()) {
        case "TAB_EVENTLOG":
            _tabbedPane.setSelectedIndex(0);
            break;
        case "TAB_VERSIONHISTORY":
            _tabbedPane.setSelectedIndex(1);
            break;
        case "DBCTLRETRIEVE": {
            // The selected tab is cast to IDatapanel, and its name is compared with each panel's
            // name, so only the visible tab reloads its data; for example, with version history in
            // front, only that panel's updateData runs.
            String activeTabPanelName = ((IDatapanel)_tabbedPane.getSelectedComponent()).getPluginTabPanelName();
            if (_eventLogPanel.getPluginTabPanelName().equalsIgnoreCase(activeTabPanelName)) 
            {
                _eventLogPanel.updateData();
            } else if (_versionHistoryPanel.getPluginTabPanelName().equalsIgnoreCase(activeTabPanelName)) 
            {
                _versionHistoryPanel.updateData();
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void init() {
        // The injected fields must be set before init runs, because each panel takes them in its
        // constructor.
        _eventLogPanel = new EventLogPluginTabPanel(_connectionMgr, _cfgMgr, _menuHelper, _fontConfigHelper);
        _versionHistoryPanel = new VersionHistoryPluginTabPanel(_connectionMgr, _cfgMgr, _menuHelper, _fontConfigHelper);
        // The tooltip is the panel's name, which is the same name the retrieve case matches on.
        _tabbedPane.addTab(TranslationHelper.tr("_pluginDBMONEventLogTitle"), null, 
                _eventLogPanel,
                _eventLogPanel.getPluginTabPanelName());
        _tabbedPane.addTab(TranslationHelper.tr("_pluginDBMONVersionHistoryTitle"), null, 
                _versionHistoryPanel,
                _versionHistoryPanel.getPluginTabPanelName());
        // Called last, so the tabbed pane that getPluginView returns already holds both tabs when
        // the base class adds it to the layout.
        super.init();
    }
    
    @Override
    protected String getDisplayTip() {
        return TranslationHelper.tr("_ctlViewerDisplayTip");
    }

    @Override
    protected String getDisplayTranslationKey() {
        return "_ctlViewerDisplayName";
    }

    @Override
    protected Component getPluginView() {
        return _tabbedPane;
    }

}
