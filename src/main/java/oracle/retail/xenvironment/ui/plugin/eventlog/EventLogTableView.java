package oracle.retail.xenvironment.ui.plugin.eventlog;

import oracle.retail.xenvironment.ui.db.AbstractDBTableView;
import oracle.retail.xenvironment.ui.db.SortableTableModel;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;

/**
 * Table of the newest rows of ctl_event_log, in the column order of EventLogDetails.translateRow.
 * Fields are not initialized in their declarations: the base constructor sets them through
 * setDataModel before field initializers would run.
 */
public class EventLogTableView extends AbstractDBTableView {
	private static final long serialVersionUID = 1L;

	/** The type of each column, so sorting compares numbers as numbers. */
	private static final Class<?>[] COLUMN_CLASSES = { Integer.class, Long.class, Long.class, String.class,
	        String.class, String.class, String.class, String.class };

	private SortableTableModel _model;

	@Override
	protected int[] getColumnWidth() {
		return new int[] { 10, 10, 15, 10, 25, 15, 30, 120 };
	}

	@Override
	protected String[] getHeaderString() {
		return new String[] { TranslationHelper.tr("_pluginDBMONEventLogLocationColumn"),
		        TranslationHelper.tr("_pluginDBMONEventLogWorkstationColumn"),
		        TranslationHelper.tr("_pluginDBMONEventLogOperatorColumn"),
		        TranslationHelper.tr("_pluginDBMONEventLogLevelColumn"),
		        TranslationHelper.tr("_pluginDBMONEventLogSourceColumn"),
		        TranslationHelper.tr("_pluginDBMONEventLogDateColumn"),
		        TranslationHelper.tr("_pluginDBMONEventLogCategoryColumn"),
		        TranslationHelper.tr("_pluginDBMONEventLogMessageColumn") };
	}

	@Override
	protected Object[][] getInitialDataModel() {
		return new Object[0][];
	}

	@Override
	protected SortableTableModel getSortableTableModel() {
		return _model;
	}

	/**
	 * @param argData the rows; null (a failed query) shows an empty table
	 */
	@Override
	public void setDataModel(Object[][] argData) {
		SortableTableModel model = new SortableTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int argColumn) {
				return argColumn < COLUMN_CLASSES.length ? COLUMN_CLASSES[argColumn] : Object.class;
			}

			@Override
			public boolean isCellEditable(int argRow, int argColumn) {
				return false;
			}
		};
		model.setDataVector(argData == null ? new Object[0][] : argData, getHeaderString());
		_model = model;
	}
}
