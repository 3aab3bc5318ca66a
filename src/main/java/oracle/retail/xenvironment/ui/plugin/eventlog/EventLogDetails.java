package oracle.retail.xenvironment.ui.plugin.eventlog;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.db.AbstractDBTablePanel;
import oracle.retail.xenvironment.ui.db.ConnectionMgr;
import oracle.retail.xenvironment.ui.db.ITableView;
import oracle.retail.xenvironment.ui.menu.MenuHelper;

public class EventLogDetails extends AbstractDBTablePanel {
	private static final long serialVersionUID = 1L;
	private final ITableView _view;

	/**
	 * Initializes a new instance of the EventLogDetails class.
	 *
	 * @param argConnectionMgr ConnectionMgr
	 * @param argXenvConfig XenvConfig
	 * @param argMenuHelper MenuHelper
	 * @param argFontConfigHelper FontConfigHelper
	 */
	EventLogDetails(ConnectionMgr argConnectionMgr, XenvConfig argXenvConfig, MenuHelper argMenuHelper,
	        FontConfigHelper argFontConfigHelper) {
		super(argConnectionMgr, argXenvConfig, argMenuHelper, argFontConfigHelper);
		_view = new EventLogTableView();
	}

	@Override
	public ITableView getView() {
		return _view;
	}

	@Override
	protected String getOrderBy() {
		// Within each organization the newest entries come first, because log_timestamp sorts
		// descending ahead of the location and workstation keys.
		return " ORDER BY organization_id, log_timestamp DESC, rtl_loc_id, wkstn_id, business_date";
	}

	@Override
	protected String getSqlFields() {
		return "organization_id, rtl_loc_id, wkstn_id, business_date, create_date, operator_party_id, log_level, log_timestamp, source, thread_name, logger_category, log_message";
	}

	@Override
	protected String getTableName() {
		return "ctl_event_log";
	}

	@Override
	protected Object[] translateRow(ResultSet argRs) throws SQLException {
		// Values are positional, so their order must line up with the columns of the view from
		// getView(); organization_id, business_date, create_date and thread_name are selected but
		// not shown. log_timestamp is read with getTimestamp, so the date and time reach the table,
		// as text.
		return new Object[] { argRs.getInt("rtl_loc_id"), argRs.getLong("wkstn_id"),
		        argRs.getLong("operator_party_id"), argRs.getString("log_level"), argRs.getString("source"),
		        argRs.getTimestamp("log_timestamp").toString(), argRs.getString("logger_category"),
		        argRs.getString("log_message") };
	}
}
