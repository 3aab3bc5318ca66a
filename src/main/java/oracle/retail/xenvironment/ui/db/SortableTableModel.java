package oracle.retail.xenvironment.ui.db;

import javax.swing.table.DefaultTableModel;

/**
 * Derives from DefaultTableModel and adds support for sorting in place using
 * an indexes array.
 *
 */
public class SortableTableModel
extends DefaultTableModel {
    private static final long serialVersionUID = 1L;
    /**
     * Maps each view row to an underlying row. Null means rows are shown in stored order; once
     * sorted, it is read through getIndexes, so an added or removed row resets it to stored order.
     */
    private int[] _indexes;
    private TableSorter _sorter;

    protected SortableTableModel() {
    }

    @Override
    public Object getValueAt(int row, int col) {
        int rowIndex = row;
        if (_indexes != null) {
            rowIndex = getIndexes()[row];
        }
        return super.getValueAt(rowIndex, col);
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        int rowIndex = row;
        if (_indexes != null) {
            rowIndex = getIndexes()[row];
        }
        super.setValueAt(value, rowIndex, col);
    }

    protected int[] getIndexes() {
        int n = getRowCount();
        // If the row count has changed, this rebuilds the identity mapping and drops any earlier
        // sort. For example, 3 rows give {0, 1, 2}.
        if (_indexes != null && _indexes.length == n) {
            return _indexes;
        }
        _indexes = new int[n];
        for (int i = 0; i < n; i++) {
            _indexes[i] = i;
        }
        return _indexes;
    }

    /**
     * Sorts the rows by the given column and notifies listeners.
     */
    protected void sortByColumn(int column, boolean isAscent) {
        if (_sorter == null) {
            _sorter = new TableSorter(this);
        }
        _sorter.sort(column, isAscent);
        // Listeners must be told, because only the index mapping changed, not the stored rows.
        fireTableDataChanged();
    }

}
