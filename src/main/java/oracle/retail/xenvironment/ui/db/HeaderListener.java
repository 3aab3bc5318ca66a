package oracle.retail.xenvironment.ui.db;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Sorts the table by the header column clicked: each click on a column flips its direction, and the
 * header shows the column pressed while the mouse button is down.
 */
public class HeaderListener extends MouseAdapter {

    private final JTableHeader _header;
    private final SortButtonRenderer _renderer;

    public HeaderListener(JTableHeader argHeader, SortButtonRenderer argRenderer) {
        _header = argHeader;
        _renderer = argRenderer;
    }

    @Override
    public void mousePressed(MouseEvent argEvent) {
        int viewColumn = _header.columnAtPoint(argEvent.getPoint());
        JTable table = _header.getTable();
        if (viewColumn < 0 || table == null) {
            return;
        }
        int column = table.convertColumnIndexToModel(viewColumn);
        _renderer.setPressedColumn(column);
        _renderer.setSelectedColumn(column);
        _header.repaint();
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        if (table.getModel() instanceof SortableTableModel) {
            ((SortableTableModel) table.getModel()).sortByColumn(column, _renderer.isAscending(column));
        }
    }

    @Override
    public void mouseReleased(MouseEvent argEvent) {
        _renderer.setPressedColumn(-1);
        _header.repaint();
    }
}
