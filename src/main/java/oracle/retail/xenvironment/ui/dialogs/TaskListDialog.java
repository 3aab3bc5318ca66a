/*
 * Shows running tasks as rows of a JTable and lets the user pick one by typing its row number, or
 * close the dialog with cancel. The ListDialog superclass drives construction and showing. This
 * class supplies the table through getListView, the configured size and a menu bar holding only
 * the cancel key. One key listener, attached to both the table and its scroll pane, restarts the
 * inherited timer on each key press. On release it maps a digit to a row, selects that row and
 * dismisses the dialog. TaskListTableModel exposes a read-only snapshot of the TaskProcessData
 * list as five columns.
 */
package oracle.retail.xenvironment.ui.dialogs;

import dtv.util.NumberUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.Colors;
import oracle.retail.xenvironment.ui.XenvEventQueue;
import oracle.retail.xenvironment.ui.XenvFrame;
import oracle.retail.xenvironment.ui.component.XenvScrollBarUI;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import info.clearthought.layout.TableLayout;
import oracle.retail.xenvironment.ui.menu.MenuKey;
import oracle.retail.xenvironment.ui.tasklist.TaskProcessData;

import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.util.Supplier;

public class TaskListDialog extends ListDialog<TaskProcessData>
{
    private static final Logger LOG               = LogManager.getLogger(TaskListDialog.class);
    private static final long         serialVersionUID = 0L;
    private final MenuKey             _cancelKey;

    /**
     * There are seven columns; only column 3 has a width, 80 pixels, and it holds the cancel key.
     * Columns 2 and 4 are zero-width, and the FILL columns on each side center it.
     */
    private static JPanel buildMenuBar()
    {
        JPanel menuBar = new JPanel(new TableLayout(new double[][] {
        { TableLayout.FILL, TableLayout.FILL, 0, 80, 0, TableLayout.FILL, TableLayout.FILL },
        { TableLayout.FILL, TableLayout.FILL, TableLayout.FILL } }));
        menuBar.setOpaque(false);
        return(menuBar);
    }

    private final JPanel                            _menuBar         = buildMenuBar();
    /**
     * Assigned only in getListView; the key listener and the constructor depend on it having been
     * built first.
     */
    private JTable                                  _list;
    private final KeyListener                       _myKeyListener             = new KeyAdapter()
    {
        @Override
        public void keyPressed(final KeyEvent event)
        {
            restartTimer();
        }

        @Override
        public void keyReleased(final KeyEvent e)
        {
            // Only a single typed character is checked, so just the digits 1 to 9 can select a
            // row. For example, pressing 3 selects index 2, while 0 gives -1 and is ignored.
            final String keyChar = String.valueOf(e.getKeyChar());
            if (NumberUtils.isInteger(keyChar))
            {
                int requestedIndex = Integer.parseInt(keyChar) - 1;
                // An index past the last row is ignored; with 2 rows, pressing 5 gives index 4,
                // which is at least the row count of 2, so nothing happens.
                if (requestedIndex < 0 || requestedIndex >= _list.getModel().getRowCount())
                {
                    return;
                }
                _list.setRowSelectionInterval(requestedIndex, requestedIndex);
                dismiss();
            }
        }
    };

    /**
     * Constructor.
     *
     * @param argData
     * @param argMessage
     * @param argXenvConfig
     * @param argDialogCfgMgr
     * @param argFontConfigHelper
     * @param argMenuKeyFactory
     * @param argXqueue
     */
    public TaskListDialog(final List<TaskProcessData> argData,
                          final String argMessage,
                          final XenvConfig argXenvConfig,
                          final DialogCfgMgr argDialogCfgMgr,
                          final FontConfigHelper argFontConfigHelper,
                          final MenuKey.Factory argMenuKeyFactory,
                          final XenvEventQueue argXqueue)
    {
        super(argData, argMessage, argXenvConfig, argDialogCfgMgr, argFontConfigHelper, argXqueue);
        this._cancelKey = argMenuKeyFactory.valueOf("DIALOG_CANCEL");
        // The list view must be built before the table settings below, because _list is created
        // inside getListView.
        initializeView();
        this._list.setSelectionBackground(Colors.TAB_SELECTED2);
        this._list.setSelectionForeground(Colors.WHITE);
        this._list.addKeyListener(_myKeyListener);
        // Only the first column, the window title, gets a preferred width of 350; the other
        // columns keep their defaults.
        this._list.getColumnModel().getColumn(0).setPreferredWidth(350);
        registerKeyAction(_cancelKey, (e) -> dismiss());
    }

    @Override
    protected void dismiss()
    {
        // Hiding the dialog removes the smoke screen and makes it invisible, but sets no response
        // here.
        XenvFrame.smokeScreen(false, this);
        setVisible(false);
    }

    @Override
    protected Dimension getConfiguredSize()
    {
        return(this._dialogCfgMgr.getTaskListSize());
    }

    @Override
    protected JComponent getListView(final List<TaskProcessData> argData)
    {
        final List<TaskProcessData> data;

        // With null or empty input, the table shows one placeholder row whose name is the
        // translated no-list text. This keeps at least one row, which getColumnClass reads.
        if ((argData != null) && !argData.isEmpty())
        {
            data = argData;
        }
        else
        {
            LOG.error("No _list to display!!!");
            data = new ArrayList<>();
            final TaskProcessData taskData = new TaskProcessData();
            taskData.setName(TranslationHelper.tr("_noList"));
            data.add(taskData);
        }

        // The model wraps a copy, so later changes to the caller's list do not reach the table.
        this._list = new JTable(new TaskListTableModel(new ArrayList<>(data)));

        this._list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this._list.setSelectionBackground(Colors.TAB_SELECTED2);
        this._list.setSelectionForeground(Colors.WHITE);
        this._list.setFont(this._fontConfigHelper.getFont(FontNameTypes.XENV_TASK_LIST_ROW));
        this._list.getTableHeader().setFont(this._fontConfigHelper.getFont(FontNameTypes.XENV_TASK_LIST_HEADER));

        final JScrollPane listScroller = new JScrollPane(this._list);
        listScroller.getVerticalScrollBar().setUI(new XenvScrollBarUI());
        // The listener is attached to the scroll pane as well, so digit keys and timer restarts
        // still work when it holds focus.
        listScroller.addKeyListener(_myKeyListener);
        listScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        listScroller.setAlignmentX(Component.LEFT_ALIGNMENT);
        return(listScroller);
    }

    @Override
    protected Supplier<String> getLogMessageForShow()
    {
        return () -> "Showing TASKLIST dialog";
    }

    @Override
    protected JPanel getMenuBar()
    {
        // The cancel key's component is placed in the fixed 80-pixel column 3, spanning rows 0 and
        // 1.
        this._menuBar.add(this._cancelKey.getMenuKey(), "3,0, 3,1");
        return(this._menuBar);
    }

    @Override
    protected TaskProcessData showMeImpl(final boolean argShow)
    {
        final TaskProcessData data = super.showMeImpl(argShow);
        if (argShow)
        {
            // Focus goes to the table on show, so digit keys reach _myKeyListener without a click.
            this._list.requestFocusInWindow();
        }
        return(data);
    }

    // --------------------------------------------------------------------------------
    //
    // Inner Class.
    //
    // --------------------------------------------------------------------------------
    static class TaskListTableModel extends AbstractTableModel
    {
        private static final long         serialVersionUID = 1L;
        private final List<String>         _columnNames     = new ArrayList<>();
        private final List<TaskProcessData> _data;

        /**
         * Constructor.
         *
         * @param argData
         */
        private TaskListTableModel(final List<TaskProcessData> argData)
        {
            // Column 1's header is Stat on Linux and Name elsewhere, but getValueAt always fills
            // that column from getName.
            this._columnNames.add(TranslationHelper.tr("Window Title"));
            if (SystemUtils.IS_OS_LINUX)
            {
                this._columnNames.add(TranslationHelper.tr("Stat"));
            }
            else
            {
                this._columnNames.add(TranslationHelper.tr("Name"));
            }
            this._columnNames.add(TranslationHelper.tr("PID"));
            this._columnNames.add(TranslationHelper.tr("Memory"));
            this._columnNames.add(TranslationHelper.tr("CPU Time"));

            // The model keeps an unmodifiable view of the list passed in; getListView passes its
            // own copy.
            this._data = Collections.unmodifiableList(argData);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.AbstractTableModel#getColumnClass (int)
         */
        @Override
        public Class<? extends Object> getColumnClass(final int c)
        {
            // The class of each column comes from the value in row 0, so every column's type
            // follows the first task's data.
            return(getValueAt(0, c).getClass());
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.TableModel#getColumnCount()
         */
        @Override
        public int getColumnCount()
        {
            return(this._columnNames.size());
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.AbstractTableModel#getColumnName(int)
         */
        @Override
        public String getColumnName(final int col)
        {
            return(this._columnNames.get(col));
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.TableModel#getRowCount()
         */
        @Override
        public int getRowCount()
        {
            return(this._data.size());
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.TableModel#getValueAt(int, int)
         */
        @Override
        public Object getValueAt(final int row, final int col)
        {
            final TaskProcessData taskProcessData = this._data.get(row);
            switch (col)
            {
                case 0:
                    return(taskProcessData.getWindowTitle());
                case 1:
                    return(taskProcessData.getName());
                case 2:
                    return(taskProcessData.getPid());
                case 3:
                    return(taskProcessData.getMemoryUsage());
                case 4:
                    return(taskProcessData.getCputime());
            }
            // Columns past 4 return an empty string.
            return("");
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.AbstractTableModel#isCellEditable (int, int)
         */
        @Override
        public boolean isCellEditable(final int row, final int col)
        {
            // Columns 2 and up (PID, Memory and CPU Time) report as editable; the title and name
            // columns do not.
            return((col >= 2));
        }
    }
}
