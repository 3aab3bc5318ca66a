// Stand-in for the maker's class of this name, which cannot be had: JDBC connections to the store database, handed on to H2; creates the tables the stand-ins use.
package dtv.data2.access.impl.jdbc;

import dtv.data2.access.DataAccessException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every data source ({@code StorePrimary}, {@code Master}, ...) is the database at {@code
 * xstore.datasource.<name in lower case>.url}, else at {@link #setUrl} / {@code xstore.datasource.local.url}, else
 * {@value #DEFAULT_URL}. The settings are system properties, or are set on the instance (e.g. by Spring). An H2 URL
 * gets the compatibility mode named by {@code database.platform} ({@code oracle}, {@code mssql}, ...). When the
 * stand-in creates the tables of a new database, it then runs the {@link #setInitScript init script}: a classpath
 * resource in the data loader's file form (one SQL statement a line, {@code #} and {@code --} lines skipped).
 */
public final class JDBCDataSourceMgr {
  private static final Logger LOG = LogManager.getLogger(JDBCDataSourceMgr.class);
  private static final JDBCDataSourceMgr INSTANCE = new JDBCDataSourceMgr();

  public static final String DEFAULT_URL = "jdbc:h2:./res/data/db/xstore";

  private static final String[] TABLES = {
      "loc_state_journal (organization_id BIGINT NOT NULL, rtl_loc_id INTEGER NOT NULL, wkstn_id BIGINT NOT NULL,"
          + " status_typcode VARCHAR(30) NOT NULL, time_stamp TIMESTAMP NOT NULL, date_value TIMESTAMP,"
          + " string_value VARCHAR(254), PRIMARY KEY (organization_id, rtl_loc_id, wkstn_id, status_typcode, time_stamp))",
      "loc_wkstn (organization_id BIGINT NOT NULL, rtl_loc_id INTEGER NOT NULL, wkstn_id BIGINT NOT NULL,"
          + " mobile_flag INTEGER DEFAULT 0 NOT NULL, activity_timestamp TIMESTAMP, last_trans_timestamp TIMESTAMP,"
          + " PRIMARY KEY (organization_id, rtl_loc_id, wkstn_id))",
      "loc_temp_store_request (organization_id BIGINT NOT NULL, rtl_loc_id INTEGER NOT NULL,"
          + " request_id BIGINT NOT NULL, status_code VARCHAR(30), start_date DATE, end_date DATE,"
          + " assigned_server_host VARCHAR(254), PRIMARY KEY (organization_id, rtl_loc_id, request_id))",
      "sec_service_credential (organization_id BIGINT NOT NULL, service_id VARCHAR(60) NOT NULL,"
          + " effective_date TIMESTAMP NOT NULL, expiration_date TIMESTAMP, user_name VARCHAR(1024),"
          + " password VARCHAR(1024), create_date TIMESTAMP, create_user_id VARCHAR(256),"
          + " PRIMARY KEY (organization_id, service_id, effective_date))",
      "sec_service_credential_p (organization_id BIGINT NOT NULL, service_id VARCHAR(60) NOT NULL,"
          + " effective_date TIMESTAMP NOT NULL, property_code VARCHAR(60) NOT NULL, type VARCHAR(12),"
          + " string_value VARCHAR(4000), PRIMARY KEY (organization_id, service_id, effective_date, property_code))",
      "ctl_event_log (organization_id BIGINT, rtl_loc_id INTEGER, wkstn_id BIGINT, business_date DATE,"
          + " create_date TIMESTAMP, operator_party_id BIGINT, log_level VARCHAR(20), log_timestamp TIMESTAMP,"
          + " source VARCHAR(254), thread_name VARCHAR(254), logger_category VARCHAR(254), log_message VARCHAR(4000))",
      "ctl_version_history (organization_id BIGINT NOT NULL, seq BIGINT NOT NULL, base_schema_version VARCHAR(30),"
          + " customer_schema_version VARCHAR(30), customer VARCHAR(30), base_schema_date TIMESTAMP,"
          + " PRIMARY KEY (organization_id, seq))",
      // The tables a purge group deletes from (see DataPurger).
      "ctl_purge_config (purge_group VARCHAR(60) NOT NULL, table_name VARCHAR(128) NOT NULL,"
          + " date_column VARCHAR(128) NOT NULL, PRIMARY KEY (purge_group, table_name))"};

  private final Set<String> _offline = ConcurrentHashMap.newKeySet();
  private final Set<String> _prepared = ConcurrentHashMap.newKeySet();
  private String _url;
  private String _user;
  private String _password;
  private String _platform;
  private String _initScript;

  public static JDBCDataSourceMgr getInstance() {
    return INSTANCE;
  }

  private JDBCDataSourceMgr() {
  }

  /**
   * @return a new connection, which the caller closes
   * @throws DataAccessException when the data source is offline or cannot be reached
   */
  public Connection getConnection(String argDataSourceName) {
    if (isOffline(argDataSourceName)) {
      throw new DataAccessException("Data source " + argDataSourceName + " is offline", null);
    }
    String url = getUrl(argDataSourceName);
    Connection c = null;
    try {
      c = DriverManager.getConnection(url, setting(_user, "xstore.datasource.local.username", "sa"),
          setting(_password, "xstore.datasource.local.password", ""));
      createTables(url, c);
      return c;
    }
    catch (SQLException ex) {
      if (c != null) {
        try {
          c.close();
        }
        catch (SQLException ignored) {
          // The first failure is reported.
        }
      }
      throw new DataAccessException("No connection to " + argDataSourceName + " at " + url, ex);
    }
  }

  /** @return the JDBC URL of the data source */
  public String getUrl(String argDataSourceName) {
    String url = System.getProperty("xstore.datasource." + argDataSourceName.toLowerCase(Locale.ROOT) + ".url");
    if (url == null) {
      url = setting(_url, "xstore.datasource.local.url", DEFAULT_URL);
    }
    if (url.startsWith("jdbc:h2:")) {
      String mode = h2Mode(setting(_platform, "database.platform", ""));
      if (!mode.isEmpty() && !url.toUpperCase(Locale.ROOT).contains(";MODE=")) {
        url += ";MODE=" + mode;
      }
      if (url.startsWith("jdbc:h2:mem:") && !url.toUpperCase(Locale.ROOT).contains("DB_CLOSE_DELAY")) {
        url += ";DB_CLOSE_DELAY=-1";
      }
    }
    return url;
  }

  /** Takes a data source offline (its connections then fail) or back online. */
  public void setOffline(String argDataSourceName, boolean argOffline) {
    LOG.info("Data source {} forced {}", argDataSourceName, argOffline ? "offline" : "online");
    if (argOffline) {
      _offline.add(argDataSourceName);
    }
    else {
      _offline.remove(argDataSourceName);
    }
  }

  public boolean isOffline(String argDataSourceName) {
    return _offline.contains(argDataSourceName);
  }

  public void setUrl(String argUrl) {
    _url = argUrl;
  }

  public void setUser(String argUser) {
    _user = argUser;
  }

  public void setPassword(String argPassword) {
    _password = argPassword;
  }

  /** @param argInitScript the classpath resource run on a new database, or empty for none */
  public void setInitScript(String argInitScript) {
    _initScript = argInitScript;
  }

  /** @param argPlatform the database platform, e.g. {@code oracle} or {@code mssql} */
  public void setPlatform(String argPlatform) {
    _platform = argPlatform;
  }

  private static String setting(String argValue, String argKey, String argDefault) {
    if (argValue != null && !argValue.isEmpty()) {
      return argValue;
    }
    String v = System.getProperty(argKey);
    return (v == null || v.isEmpty()) ? argDefault : v;
  }

  private static String h2Mode(String argPlatform) {
    String p = argPlatform.toLowerCase(Locale.ROOT);
    if (p.isEmpty() || p.equals("h2")) {
      return "";
    }
    if (p.startsWith("oracle")) {
      return "Oracle";
    }
    if (p.contains("mssql") || p.contains("sqlserver")) {
      return "MSSQLServer";
    }
    if (p.startsWith("postgres")) {
      return "PostgreSQL";
    }
    return argPlatform;
  }

  /** Creates the missing tables, once per database. */
  private synchronized void createTables(String argUrl, Connection argCxn)
      throws SQLException {
    if (_prepared.contains(argUrl)) {
      return;
    }
    try (Statement st = argCxn.createStatement()) {
      boolean isNew = false;
      try {
        st.executeQuery("SELECT COUNT(*) FROM ctl_purge_config").close();
      }
      catch (SQLException ex) {
        isNew = true;
      }
      for (String table : TABLES) {
        st.execute("CREATE TABLE IF NOT EXISTS " + table);
      }
      if (isNew && _initScript != null && !_initScript.isEmpty()) {
        runScript(st, _initScript);
      }
    }
    _prepared.add(argUrl);
  }

  private static void runScript(Statement argSt, String argResource)
      throws SQLException {
    LOG.info("Preparing the new database with {}", argResource);
    try (InputStream in = JDBCDataSourceMgr.class.getClassLoader().getResourceAsStream(argResource)) {
      if (in == null) {
        throw new SQLException("No init script " + argResource);
      }
      for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
        String sql = line.trim().replaceAll(";$", "");
        if (!sql.isEmpty() && !sql.startsWith("#") && !sql.startsWith("--")) {
          argSt.execute(sql);
        }
      }
    }
    catch (IOException ex) {
      throw new SQLException("Cannot read " + argResource, ex);
    }
  }
}
