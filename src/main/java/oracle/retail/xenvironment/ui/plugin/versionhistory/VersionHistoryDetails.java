/*
 * Supplies the pieces of a query on ctl_version_history to the AbstractDBTablePanel base: the
 * column list, the table name and an ORDER BY clause. translateRow then maps each result row to
 * the five values that VersionHistoryTableView displays, in that view's column order.
 */
package oracle.retail.xenvironment.ui.plugin.versionhistory;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.db.AbstractDBTablePanel;
import oracle.retail.xenvironment.ui.db.ConnectionMgr;
import oracle.retail.xenvironment.ui.db.ITableView;
import oracle.retail.xenvironment.ui.menu.MenuHelper;

public class VersionHistoryDetails extends AbstractDBTablePanel {
	private static final long serialVersionUID = 1L;
	private final ITableView _view;

	/**
	 * Initializes a new instance of the VersionHistoryDetails class.
	 *
	 * @param argConnectionMgr ConnectionMgr
	 * @param argXenvConfig XenvConfig
	 * @param argMenuHelper MenuHelper
	 * @param argFontConfigHelper FontConfigHelper
	 */
	VersionHistoryDetails(ConnectionMgr argConnectionMgr, XenvConfig argXenvConfig, MenuHelper argMenuHelper,
	        FontConfigHelper argFontConfigHelper) {
		super(argConnectionMgr, argXenvConfig, argMenuHelper, argFontConfigHelper);
		_view = new VersionHistoryTableView();
	}

	@Override
	public ITableView getView() {
		return _view;
	}

	@Override
	protected String getOrderBy() {
		// Within each organization, the newest entries come first because seq sorts descending:
		// rows with seq 3, 2 and 1 are shown as 3, 2, 1. The leading space keeps the clause apart
		// from the text it is appended to.
		return " ORDER BY organization_id, seq DESC";
	}

	@Override
	protected String getSqlFields() {
		// organization_id is selected only for the sort and is not displayed. translateRow reads
		// the other five columns.
		return "organization_id, base_schema_version, customer_schema_version, customer, base_schema_date, seq";
	}

	@Override
	protected String getTableName() {
		return "ctl_version_history";
	}

	@Override
	protected Object[] translateRow(ResultSet argRs) throws SQLException {
		// The order of values matters, because they line up with columns 0 to 4 of
		// VersionHistoryTableView, whose getColumnClass declares String, String, String, Date and
		// Long. getDate yields a java.sql.Date, which is a subclass of java.util.Date, and
		// getLong's primitive is boxed to Long.
		return new Object[] { argRs.getString("base_schema_version"), argRs.getString("customer_schema_version"),
		        argRs.getString("customer"), argRs.getDate("base_schema_date"), argRs.getLong("seq") };
	}
}
