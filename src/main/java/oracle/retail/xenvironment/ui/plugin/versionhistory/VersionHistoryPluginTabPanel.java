/*
 * Hosts a VersionHistoryDetails panel as the VERSION_HISTORY plugin tab, and the panel fills the
 * whole tab. When updateData is called, the tab reloads the panel by passing it an action event.
 */
package oracle.retail.xenvironment.ui.plugin.versionhistory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.db.ConnectionMgr;
import oracle.retail.xenvironment.ui.db.IDatapanel;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;
import oracle.retail.xenvironment.ui.plugin.AbstractPluginPanel;

public class VersionHistoryPluginTabPanel extends AbstractPluginPanel implements
		IDatapanel {
	private static final long serialVersionUID = 1L;
	private final VersionHistoryDetails _view;

	/**
	 * Creates a new VersionHistoryPluginTabPanel object.
	 */
	public VersionHistoryPluginTabPanel(ConnectionMgr argConnectionMgr,
	        XenvConfig argXenvConfig, MenuHelper argMenuHelper,
	        FontConfigHelper argFontConfigHelper) {
		_view = new VersionHistoryDetails(argConnectionMgr, argXenvConfig,
		        argMenuHelper, argFontConfigHelper);
		// With BorderLayout and CENTER, the table panel stretches to the tab's full size when the
		// tab is resized.
		setLayout(new BorderLayout());
		add(_view, BorderLayout.CENTER);
	}

	@Override
	public String getPluginTabPanelName() {
		return "VERSION_HISTORY";
	}

	@Override
	public String getTitle() {
		return TranslationHelper.tr("_pluginDBMONVersionHistoryTitle");
	}

	@Override
	public void updateData() {
		// This is the same command, RETRIEVE_DATA_SQL1 with id 1 and this tab as the source, that
		// the event log tab sends to its own panel to make it reload.
		ActionEvent evnt = new ActionEvent(this, 1,
				"RETRIEVE_DATA_SQL1");
		_view.actionPerformed(evnt);
	}
}
