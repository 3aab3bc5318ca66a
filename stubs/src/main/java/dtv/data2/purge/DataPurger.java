// Stand-in for the maker's data purge engine, which cannot be had: deletes the old rows of the tables of a purge group.
package dtv.data2.purge;

import dtv.data2.access.DataFactory;
import dtv.data2.access.impl.jdbc.JDBCDataSourceMgr;
import dtv.util.config.ParameterConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A purge group is the set of rows {@code (table_name, date_column)} of {@code ctl_purge_config} with its name. A
 * run deletes from each of those tables the rows whose date column is older than the parameter {@code days}
 * (default {@value #DEFAULT_DAYS}) days.
 */
public class DataPurger implements Callable<Integer> {
  private static final Logger LOG = LogManager.getLogger(DataPurger.class);
  private static final int DEFAULT_DAYS = 30;

  private String _purgeGroup;
  private Collection<ParameterConfig> _parameters = new ArrayList<>();

  public void setPurgeGroup(String argPurgeGroup) {
    _purgeGroup = argPurgeGroup;
  }

  public void setParameters(Collection<ParameterConfig> argParameters) {
    _parameters = argParameters;
  }

  /** @return the number of rows deleted */
  @Override
  public Integer call()
      throws Exception {
    long days = DEFAULT_DAYS;
    for (ParameterConfig p : _parameters) {
      if ("days".equalsIgnoreCase(p.getName().trim())) {
        days = Long.parseLong(p.getValue().getValue().trim());
      }
    }
    Timestamp cutoff = new Timestamp(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
    int deleted = 0;
    try (Connection c = JDBCDataSourceMgr.getInstance().getConnection(DataFactory.DATA_SOURCE)) {
      List<String[]> tables = new ArrayList<>();
      try (PreparedStatement st = c.prepareStatement(
          "SELECT table_name, date_column FROM ctl_purge_config WHERE purge_group = ? ORDER BY table_name")) {
        st.setString(1, _purgeGroup);
        try (ResultSet rs = st.executeQuery()) {
          while (rs.next()) {
            tables.add(new String[] {identifier(rs.getString(1)), identifier(rs.getString(2))});
          }
        }
      }
      if (tables.isEmpty()) {
        LOG.warn("Purge group [{}] has no tables", _purgeGroup);
      }
      for (String[] t : tables) {
        try (PreparedStatement st = c.prepareStatement("DELETE FROM " + t[0] + " WHERE " + t[1] + " < ?")) {
          st.setTimestamp(1, cutoff);
          int n = st.executeUpdate();
          LOG.info("Purge group [{}]: {} row(s) older than {} deleted from {}", _purgeGroup, n, cutoff, t[0]);
          deleted += n;
        }
      }
    }
    return deleted;
  }

  private static String identifier(String argName) {
    if (argName == null || !argName.trim().matches("[A-Za-z_][A-Za-z0-9_.]*")) {
      throw new IllegalArgumentException("Not a table or column name: " + argName);
    }
    return argName.trim();
  }
}
