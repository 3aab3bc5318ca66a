/*
 * Runs one configured SQL text against a named JDBC data source and turns a nonzero integer result
 * code into an error. hasReturn picks the path. Call-escape text that contains a placeholder goes
 * to executeProcedure, which reads an integer OUT parameter. Anything else goes to executeSql,
 * which checks the first column when a result set comes back. The connection is opened once here
 * and closed by try-with-resources after either path returns.
 */
package oracle.retail.xenvironment.atoms;

import dtv.data2.access.impl.jdbc.JDBCDataSourceMgr;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import oracle.retail.xenvironment.action.ActionResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseMaintenance
    extends Atom
{
    public static final String SQL = "sql";

    public static final String DATASOURCE = "datasource";

    private static final Logger LOG = LogManager.getLogger();

    @SuppressWarnings({ "resource", "boxing" })
    @Override
    protected ActionResult runAtomImpl()
        throws SQLException
    {
        String datasource = getDatasource();
        String sql = getSql();

        boolean hasReturn = hasReturn();
        LOG.info(() -> "Executing SQL \"" + sql + "\" with datasource [" + datasource + "] as ["
                      + (hasReturn ? "callable procedure" : "statement") + "].");

        // The connection is obtained from the shared JDBCDataSourceMgr instance by data source
        // name.
        try (Connection connection = JDBCDataSourceMgr.getInstance().getConnection(datasource))
        {
            if (hasReturn)
            {
                return executeProcedure(connection, sql);
            }
            return executeSql(connection, sql);
        }
    }

    @Override
    protected void validateConfigs()
    {
        assertSet(SQL);
    }

    private ActionResult executeProcedure(Connection argConnection, String argSql)
        throws SQLException
    {
        try (CallableStatement statement = argConnection.prepareCall(argSql);)
        {
            // The first placeholder must be the OUT parameter. For example, {? = call proc()} puts
            // the return code at index 1.
            statement.registerOutParameter(1, Types.INTEGER);
            statement.execute();
            int result = statement.getInt(1);

            // Zero means success; any other code, for example 3, gives an error that names that
            // code.
            if (result != 0)
            {
                return ActionResult.error("Database maintenance failed with result code " + result
                                          + ". See database logs for details.");
            }
        }

        return ActionResult.success("Database maintenance successful.");
    }

    private ActionResult executeSql(Connection argConnection, String argSql)
        throws SQLException
    {
        try (Statement statement = argConnection.createStatement();)
        {
            // execute returns false for an update count or no result, and that case counts as
            // success.
            if (statement.execute(argSql))
            {
                try (ResultSet resultSet = statement.getResultSet();)
                {
                    // The result code is read from the first row, if any
                    if (resultSet.next())
                    {
                        // Only the first column is read; an empty result set skips this and counts
                        // as success.
                        int result = resultSet.getInt(1);

                        if (result != 0)
                        {
                            return ActionResult.error("Database maintenance failed with result code " + result
                                                      + ". See database logs for details.");
                        }
                    }
                }
            }
        }

        return ActionResult.success("Database maintenance successful.");
    }

    private String getDatasource()
    {
        // datasource is optional and defaults to Master; only sql is required.
        return config().get(DATASOURCE, () -> "Master");
    }

    private String getSql()
    {
        return config().get(SQL);
    }

    private boolean hasReturn()
    {
        String sql = getSql();
        // Example: " {? = call purge()}" is run as a callable, while "{call purge()}" without ?
        // and "select 0 from dual" run as plain statements.
        return sql.trim().startsWith("{") && sql.contains("?");
    }
}
