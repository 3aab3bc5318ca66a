package oracle.retail.xenvironment.ui.db;

import dtv.data2.access.impl.jdbc.JDBCDataSourceMgr;

import java.sql.Connection;

import javax.inject.Inject;

import oracle.retail.xenvironment.config.XenvConfig;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrantType;
import oracle.retail.xenvironment.ui.dataregistration.DataRegistrationManager;
import oracle.retail.xenvironment.ui.dataregistration.InitializationData;

/**
 * Manages JDBC connections.
 */
public final class ConnectionMgr {

    /**
     * Stays true until the INIT_DATA callback registered in init reports the platform.
     */
    private boolean _isOracle = true;

    @Inject
    private XenvConfig _xenvConfig;
    @Inject
    private DataRegistrationManager _dataRegistrationManager;

    private ConnectionMgr() {
    }

    /**
     * Obtains a new JDBC connection
     * @return
     */
    protected Connection getConnection() {
        // Each call takes a connection from the "StorePrimary" data source, and the caller must
        // close it.
        return JDBCDataSourceMgr.getInstance().getConnection("StorePrimary");
    }

    /**
     * Get the row limit of a table: ctlLimitRowsVersionHistory for ctl_version_history, else ctlLimitRowsEventLog
     * @return
     */
    protected int getRowLimit(String argTable) {
        int limit = "ctl_version_history".equalsIgnoreCase(argTable) ? _xenvConfig.getCtlLimitRowsVersionHistory()
                : _xenvConfig.getCtlLimitRowsEventLog();
        // A zero or negative configured limit falls back to 200 rows.
        if (limit < 1) {
            limit = 200;
        }
        return limit;
    }

    /**
     * Use this method to determine if we are running against Oracle. If not, we should be running against SQL Server.
     * It gets initialized with the DBPlatForm property. Anything other than oracle is assumed to be SQLServer.
     *
     * @return
     */
    protected boolean isOracle() {
        return _isOracle;
    }

    private void init() {
        // Any platform other than "oracle", ignoring case, switches to SQL Server mode. This
        // includes null.
        _dataRegistrationManager.enroll(DataRegistrantType.INIT_DATA,
                d -> setIsOracle("oracle".equalsIgnoreCase(((InitializationData) d).getDbPlatForm())));
    }

    private void setIsOracle(boolean argV) {
        _isOracle = argV;
    }

}
