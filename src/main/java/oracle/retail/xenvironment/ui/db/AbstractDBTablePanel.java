package oracle.retail.xenvironment.ui.db;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.config.FontConfigHelper;
import oracle.retail.xenvironment.ui.config.FontNameTypes;
import oracle.retail.xenvironment.ui.i18n.TranslationHelper;
import oracle.retail.xenvironment.ui.menu.MenuHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * DBTablePanel is responsible for displaying the contents of a Database
 * table in a sortable JTable. The Datamodel and Viewer are defined by
 * sub-classes which extend this.
 *
 */
abstract public class AbstractDBTablePanel
        extends JPanel
        implements ActionListener {

    private static final long serialVersionUID = 240326067570131137L;

    private static final Logger LOG = LogManager.getLogger(AbstractDBTablePanel.class);

    private final ConnectionMgr _connectionMgr;
    private final MenuHelper _menuHelper;
    private final XenvConfig _xenvConfig;
    private final FontConfigHelper _fontConfigHelper;

    protected AbstractDBTablePanel(ConnectionMgr argConnectionMgr, XenvConfig argXenvConfig, MenuHelper argMenuHelper,
            FontConfigHelper argFontConfigHelper) {
        super(new BorderLayout());
        // The connection manager and menu helper are checked here. The config and font helper are
        // not; the first action event uses the font helper.
        _connectionMgr = Objects.requireNonNull(argConnectionMgr);
        _menuHelper = Objects.requireNonNull(argMenuHelper);
        _xenvConfig = argXenvConfig;
        _fontConfigHelper = argFontConfigHelper;
    }

    /** {@inheritDoc} */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Every action event rebuilds the layout, whatever its command.
        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        if (getParent() != null) {
            // Takes the parent's size at the moment of the event. It does not track later resizes.
            setPreferredSize(getParent().getSize());
        }

        // The layout is rebuilt on every event. Only the "RETRIEVE_DATA_SQL1" command, matched
        // without regard to case, runs the query and refreshes the view.
        init();
        if (actionEvent.getActionCommand().equalsIgnoreCase("RETRIEVE_DATA_SQL1")) {
            getView().setDataModel(getList());
            getView().reInitialize();
        }
    }

    /**
     * Child classes should define this to facilitate translation of the next database row into its
     * proper table view assignments.
     *
     * @param resultSet
     *            The next ResultSet row
     * @return The Object array for table view assignment
     * @throws SQLException
     */
    protected abstract Object[] translateRow(ResultSet resultSet) throws SQLException;

    /**
     * Child classes should define this to supply the base SQL table name.
     * @return
     */
    protected abstract String getTableName();

    /**
     * Child classes should define this to supply the sql fields and maybe sql functions.
     * @return
     */
    protected abstract String getSqlFields();

    /**
     * Child classes should define this to supply the order by clause.
     * @return
     */
    protected abstract String getOrderBy();

    /**
     * Child classes should define this to supply the tableView
     * @return
     */
    protected abstract ITableView getView();

    private String getDBTablePanelTitle() {
        int limitRows = _connectionMgr.getRowLimit(getTableName());
        return MessageFormat.format(TranslationHelper.tr("_rowsLimited"), String.valueOf(limitRows));
    }

    private Object[][] getList() {
        // The wait cursor is restored in the finally block, whether the query succeeds or fails.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            return runQuery();
        } catch (Exception ex) {
            LOG.error("DB Connect Error, check uid/pwd and database computer/server", ex);
            _menuHelper.promptAcknowledgeMessage("_pluginDBMONConnectErr2");
            // After logging the error and prompting the user, this returns null rather than an
            // empty array.
            return null;
        } finally {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Return the sql attribute
     * @return
     */
    private String getSql() {
        // Builds the query for the platform. With a limit of 200 it gives "SELECT TOP 200 <fields>
        // FROM <table><orderBy>" or "SELECT * FROM (SELECT <fields> FROM <table><orderBy>) WHERE
        // ROWNUM <= 200". getOrderBy must begin with its own leading space.
        StringBuilder sb = new StringBuilder(1024);
        int limit = _connectionMgr.getRowLimit(getTableName());
        boolean oracle = _connectionMgr.isOracle();
        if (oracle) {
            sb.append("SELECT * FROM (");
        }
        sb.append("SELECT ");
        if (!oracle) {
            sb.append("TOP ").append(limit).append(' ');
        }
        sb.append(getSqlFields());
        sb.append(" FROM ");
        sb.append(getTableName());
        sb.append(getOrderBy());
        if (oracle) {
            // Oracle applies ROWNUM before ORDER BY, so the limit goes around the sorted rows.
            sb.append(") WHERE ROWNUM <= ").append(limit);
        }
        return sb.toString();
    }

    /**
     * Lays out the title and the table view.
     */
    private void init() {
        // The view is fetched before removeAll. The old title and view are dropped, then both are
        // added again.
        ITableView view = getView();
        removeAll();
        JLabel title = new JLabel(getDBTablePanelTitle());
        title.setFont(_fontConfigHelper.getFont(FontNameTypes.XENV_PLUGIN_LARGE));
        title.setHorizontalAlignment(SwingConstants.CENTER);
        add(title, BorderLayout.NORTH);
        add((Component) view, BorderLayout.CENTER);
        revalidate();
    }

    private Object[][] runQuery() throws SQLException {
        List<Object[]> results = new LinkedList<>();
        String sql = getSql();

        // Try-with-resources closes the result set, statement and connection even if translateRow
        // throws.
        try (Connection conn = _connectionMgr.getConnection();
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(sql);) {
            while (rs.next()) {
                results.add(translateRow(rs));
            }
        }
        // An empty result gives a zero-length array.
        return results.toArray(new Object[results.size()][]);
    }

}
