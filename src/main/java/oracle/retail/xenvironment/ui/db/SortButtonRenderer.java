package oracle.retail.xenvironment.ui.db;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Draws table header cells as buttons. The column last sorted shows an arrow for its direction, and
 * the column under a pressed mouse button is drawn pressed. Columns are model indexes.
 */
public class SortButtonRenderer extends JButton implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final Map<Integer, Boolean> _ascending = new HashMap<>();
    private int _pressedColumn = -1;
    private int _sortedColumn = -1;

    public SortButtonRenderer() {
        setMargin(new Insets(0, 0, 0, 0));
        setHorizontalTextPosition(SwingConstants.LEFT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable argTable, Object argValue, boolean argSelected,
            boolean argFocus, int argRow, int argColumn) {
        int column = argTable.convertColumnIndexToModel(argColumn);
        setText(argValue == null ? "" : argValue.toString());
        if (argTable.getTableHeader() != null) {
            setFont(argTable.getTableHeader().getFont());
        }
        setIcon(column == _sortedColumn ? new ArrowIcon(isAscending(column)) : null);
        boolean pressed = column == _pressedColumn;
        getModel().setPressed(pressed);
        getModel().setArmed(pressed);
        return this;
    }

    /**
     * @param argColumn the column under the pressed mouse button, or -1 for none
     */
    public void setPressedColumn(int argColumn) {
        _pressedColumn = argColumn;
    }

    /**
     * Makes the column the sorted one. Each column's direction flips on each call, starting with
     * ascending.
     */
    public void setSelectedColumn(int argColumn) {
        _ascending.put(argColumn, !_ascending.containsKey(argColumn) || !isAscending(argColumn));
        _sortedColumn = argColumn;
    }

    /**
     * @return whether the column is sorted in ascending order
     */
    public boolean isAscending(int argColumn) {
        return _ascending.getOrDefault(argColumn, Boolean.TRUE);
    }

    /** A small triangle pointing up for ascending and down for descending. */
    private static final class ArrowIcon implements Icon {
        private static final int SIZE = 8;
        private final boolean _up;

        ArrowIcon(boolean argUp) {
            _up = argUp;
        }

        @Override
        public void paintIcon(Component argComponent, Graphics argGraphics, int argX, int argY) {
            argGraphics.setColor(argComponent.getForeground());
            int top = argY + 2;
            int bottom = top + SIZE - 3;
            int[] xs = { argX, argX + SIZE, argX + SIZE / 2 };
            int[] ys = _up ? new int[] { bottom, bottom, top } : new int[] { top, top, bottom };
            argGraphics.fillPolygon(xs, ys, 3);
        }

        @Override
        public int getIconWidth() {
            return SIZE;
        }

        @Override
        public int getIconHeight() {
            return SIZE;
        }
    }
}
