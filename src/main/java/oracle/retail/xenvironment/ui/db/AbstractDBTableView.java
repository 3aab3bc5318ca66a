package oracle.retail.xenvironment.ui.db;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;

/**
 * This is a JTable view of the database table. Header names and widths are
 * represented by arrays provided by child classes.
 *
 */
public abstract class AbstractDBTableView
extends JPanel
implements ITableView {

    private static final long serialVersionUID = -5884930917052589323L;

    /**
     * These calls run before subclass fields are assigned. Subclass implementations must not rely
     * on their own instance fields.
     */
    protected AbstractDBTableView() {
        super(new BorderLayout());
        setDataModel(getInitialDataModel());
        reInitialize();
    }

    /**
     * Derived class's should supply a method to return a 2 dimensional array of Object representing the table model.
     * @return
     */
    protected abstract Object[][] getInitialDataModel();

    /**
     * Derived class's should supply a method to return a String[] assumed to be the headers for the table view.
     * @return
     */
    protected abstract String[] getHeaderString();

    /**
     * Derived class's should supply a method to return an int[] assumed to be the column Widths for the table view.
     * @return
     */
    protected abstract int[] getColumnWidth();

    /**
     * Derived class's should supply a method to return a SortableTableModel representing the table model.
     * @return
     */
    protected abstract SortableTableModel getSortableTableModel();

    /**
     * Re-initializes the set data model (table) on the client and refreshes it.
     */
    @Override
    public final void reInitialize() {
        // Each call builds a new table, sort renderer and header listener. Sort state kept by a
        // previous renderer is not carried over.
        JTable _table = new JTable(getSortableTableModel());
        _table.setShowVerticalLines(true);
        _table.setShowHorizontalLines(false);
        _table.setSelectionBackground(Colors.TAB_SELECTED2);
        _table.setSelectionForeground(Colors.WHITE);
        SortButtonRenderer renderer = new SortButtonRenderer();
        TableColumnModel model = _table.getColumnModel();
        // The loop count comes from the header array. getColumnWidth and the table model must each
        // have at least that many columns.
        int n = getHeaderString().length;
        int[] columnWidth = getColumnWidth();
        for (int i = 0; i < n; i++) {
            model.getColumn(i).setHeaderRenderer(renderer);
            model.getColumn(i).setPreferredWidth(columnWidth[i]);
        }
        JTableHeader header = _table.getTableHeader();
        header.addMouseListener(new HeaderListener(header, renderer));
        JScrollPane pane = new JScrollPane(_table);
        pane.getVerticalScrollBar().setUI(new XenvScrollBarUI());
        pane.getHorizontalScrollBar().setUI(new XenvScrollBarUI());
        pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // removeAll keeps exactly one scroll pane in this panel.
        removeAll();
        add(pane);
        revalidate();
    }

}
