/*
 * Defines how the version history table is shown: five translated headers with relative widths, a
 * one-row placeholder model, and setDataModel. setDataModel stores a new row array and wraps it in
 * a read-only SortableTableModel that declares a type for each column. getSortableTableModel
 * returns null until setDataModel has been called at least once.
 */
package oracle.retail.xenvironment.ui.plugin.versionhistory;

import oracle.retail.xenvironment.ui.db.AbstractDBTableView;
import oracle.retail.xenvironment.ui.db.SortableTableModel;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;

public class VersionHistoryTableView extends AbstractDBTableView {
	private static final long serialVersionUID = 1L;
	private SortableTableModel _dm = null;
	private Object[][] _data = new Object[0][];

	@Override
	public int[] getColumnWidth() {
		return new int[] { 20, 20, 20, 20, 10 };
	}

	@Override
	public String[] getHeaderString() {
		return new String[] { TranslationHelper.tr("_pluginDBMONVersionHistorySchemaColumn"),
		        TranslationHelper.tr("_pluginDBMONVersionHistoryCustomerVersionColumn"),
		        TranslationHelper.tr("_pluginDBMONVersionHistoryCustomerColumn"),
		        TranslationHelper.tr("_pluginDBMONVersionHistoryDateColumn"),
		        TranslationHelper.tr("_pluginDBMONVersionHistorySequenceColumn") };
	}

	@Override
	public Object[][] getInitialDataModel() {
		// The placeholder row holds one value of each column's type: three empty strings, the
		// current date and a Long of zero.
		return new Object[][] { { "", "", "", new java.util.Date(), Long.valueOf(0) } };
	}

	@Override
	public SortableTableModel getSortableTableModel() {
		return _dm;
	}

	@Override
	public void setDataModel(Object[][] aList) {
		_data = aList;

		// The anonymous model reads the outer _data field rather than a copy. As a result,
		// getValueAt and setValueAt always work on the array from the latest setDataModel call.
		_dm = new SortableTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int c) {
				// Any column index outside 0 to 4 falls back to Object.class.
				switch (c) {
				case 0:
					return String.class;
				case 1:
					return String.class;
				case 2:
					return String.class;
				case 3:
					return java.util.Date.class;
				case 4:
					return Long.class;
				}
				return Object.class;
			}

			@Override
			public Object getValueAt(int row, int col) {
				return _data[row][col];
			}

			@Override
			public boolean isCellEditable(int row, int col) {
				// Cells are never editable from the table, so setValueAt is reached only when code
				// calls it directly. It writes into _data and fires an update for that one cell.
				return false;
			}

			@Override
			public void setValueAt(Object value, int row, int col) {
				_data[row][col] = value;
				fireTableCellUpdated(row, col);
			}
		};
		// Each row in aList needs five entries to match the five headers and the column classes
		// declared above.
		_dm.setDataVector(_data, getHeaderString());
	}
}
