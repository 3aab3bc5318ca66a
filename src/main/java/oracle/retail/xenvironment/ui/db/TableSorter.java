/*
 * Sorts a SortableTableModel by rewriting its row index array instead of moving the stored rows.
 * Values are read through the model's getValueAt, which already maps each view row through that
 * array, so every swap below changes what the table shows. SortableTableModel creates the sorter
 * on first use and fires its data-changed event after sort returns.
 */
package oracle.retail.xenvironment.ui.db;

import java.util.Date;

public class TableSorter {

    private final SortableTableModel _model;

    protected TableSorter(SortableTableModel argModel) {
        _model = argModel;

    }

    protected void sort(int argColumn, boolean argAscending) {
        int rowCount =  _model.getRowCount();
        int[] indexes = _model.getIndexes();
        // Selection sort: each pass finds the smallest (ascending) or largest remaining view row
        // from row onward, then swaps its index entry into place; 3 rows take 3 comparisons.
        for (int row = 0; row < rowCount - 1; row++) {
            int rowA = row;
            for (int rowB = row + 1; rowB < rowCount; rowB++) {
                int compare = compare(argColumn, rowB, rowA);
                if (argAscending) {
                    if (compare < 0) {
                        rowA = rowB;
                    }
                } else {
                    if (compare > 0) {
                        rowA = rowB;
                    }
                }
            }
            int tmp = indexes[row];
            indexes[row] = indexes[rowA];
            indexes[rowA] = tmp;
        }

    }

    private int compare(int column, int row1, int row2) {
        Object o1 = _model.getValueAt(row1, column);
        Object o2 = _model.getValueAt(row2, column);
        // A null sorts below any value. Otherwise the column class picks the comparison, and any
        // class not matched below is cast to String.
        if (o1 == null && o2 == null) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        } else {
            Class<?> type = _model.getColumnClass(column);
            // This only matches classes whose direct superclass is Number, such as Integer or
            // Double.
            if (type.getSuperclass() == Number.class) {
                return Double.compare(((Number)o1).doubleValue(), ((Number)o2).doubleValue());
            }
            if (type == Date.class) {
                return Long.compare(((Date) o1).getTime(), ((Date) o2).getTime());
            }

            if (type == Boolean.class) {
                return Boolean.compare((Boolean) o1, (Boolean) o2);
            } else {
                return ((String) o1).compareTo(((String) o2));
            }
        }
    }
}
