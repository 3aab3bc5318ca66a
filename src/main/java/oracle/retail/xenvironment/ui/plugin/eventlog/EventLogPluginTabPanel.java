/*
 * Wraps an EventLogDetails table panel as a plugin tab. The constructor builds the panel from the
 * shared connection, config, menu and font helpers and adds it to the tab. updateData asks that
 * panel to reload by sending it an action event. The tab has a fixed name, and its title comes
 * from the translation table.
 */
package oracle.retail.xenvironment.ui.plugin.eventlog;

import java.awt.event.ActionEvent;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.db.ConnectionMgr;
import oracle.retail.xenvironment.ui.db.IDatapanel;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.plugin.AbstractPluginPanel;

public class EventLogPluginTabPanel extends AbstractPluginPanel implements IDatapanel {
	private static final long serialVersionUID = 1L;
	private final EventLogDetails _view;

	/**
	 * Initializes a new instance of the EventLogPluginTabPanel class.
	 * 
	 * @param argConnectionMgr ConnectionMgr
	 * @param argXenvConfig XenvConfig
	 * @param argMenuHelper MenuHelper
	 * @param argFontConfigHelper FontConfigHelper
	 */
	public EventLogPluginTabPanel(ConnectionMgr argConnectionMgr, XenvConfig argXenvConfig, MenuHelper argMenuHelper,
	        FontConfigHelper argFontConfigHelper) {
		_view = new EventLogDetails(argConnectionMgr, argXenvConfig, argMenuHelper, argFontConfigHelper);
		// No layout is set here, so the panel sits in whatever layout the AbstractPluginPanel base
		// gives. The version history tab instead uses BorderLayout.CENTER.
		add(_view);
	}

	@Override
	public String getPluginTabPanelName() {
		return "EVENT_LOG";
	}

	@Override
	public String getTitle() {
		return TranslationHelper.tr("_pluginDBMONEventLogTitle");
	}

	@Override
	public void updateData() {
		// The reload goes through the panel's action handler with the command RETRIEVE_DATA_SQL1,
		// event id 1 and this tab as the source.
		ActionEvent evnt = new ActionEvent(this, 1, "RETRIEVE_DATA_SQL1");
		_view.actionPerformed(evnt);
	}
}
