// Stand-in for the maker's class of this name, which cannot be had: runs the named queries as SQL on the store database and saves data objects.
package dtv.data2.access;

import dtv.data2.access.impl.AbstractDao;
import dtv.data2.access.impl.DaoState;
import dtv.data2.access.impl.jdbc.JDBCDataSourceMgr;
import dtv.xst.dao.loc.IStateJournal;
import dtv.xst.dao.loc.ITemporaryStoreRequest;
import dtv.xst.dao.loc.impl.StateJournalModel;
import dtv.xst.dao.loc.impl.TemporaryStoreRequestModel;
import dtv.xst.dao.sec.IServiceCredential;
import dtv.xst.dao.sec.IServiceCredentialProperty;
import dtv.xst.dao.sec.impl.ServiceCredentialModel;
import dtv.xst.dao.sec.impl.ServiceCredentialPropertyModel;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Queries name their parameters as {@code :argName}. A row becomes the data object registered for the query's
 * interface, or a bean (e.g. an {@link AbstractQueryResult}) whose property {@code fooBar} takes the column
 * {@code foo_bar}. Everything runs on the data source {@value #DATA_SOURCE}, whose tables
 * {@link JDBCDataSourceMgr} creates.
 */
public final class DataFactory {
  private static final Logger LOG = LogManager.getLogger(DataFactory.class);

  public static final String DATA_SOURCE = "StorePrimary";

  private static final Pattern PARAM = Pattern.compile(":(\\w+)");
  private static final Map<String, String> QUERIES = new HashMap<>();
  private static final Map<Class<?>, Supplier<? extends AbstractDao>> MODELS = new HashMap<>();

  static {
    MODELS.put(IStateJournal.class, StateJournalModel::new);
    MODELS.put(ITemporaryStoreRequest.class, TemporaryStoreRequestModel::new);
    MODELS.put(IServiceCredential.class, ServiceCredentialModel::new);
    MODELS.put(IServiceCredentialProperty.class, ServiceCredentialPropertyModel::new);

    QUERIES.put("RETRIEVE_STATE_VALUES_BY_WKSTN", "SELECT * FROM loc_state_journal"
        + " WHERE organization_id = :argOrganizationId AND rtl_loc_id = :argRetailLocationId"
        + " AND wkstn_id = :argWorkstationId AND status_typcode = 'BUSINESS_DATE' ORDER BY time_stamp DESC");
    // Mobile workstations with their latest workstation state.
    String mobile = "SELECT w.organization_id, w.rtl_loc_id AS retail_location_id, w.wkstn_id AS workstation_id,"
        + " w.activity_timestamp, w.last_trans_timestamp AS transaction_timestamp, s.string_value"
        + " FROM loc_wkstn w LEFT JOIN loc_state_journal s ON s.organization_id = w.organization_id"
        + " AND s.rtl_loc_id = w.rtl_loc_id AND s.wkstn_id = w.wkstn_id AND s.status_typcode = 'WORKSTATION_STATE'"
        + " AND NOT EXISTS (SELECT 1 FROM loc_state_journal n WHERE n.organization_id = s.organization_id"
        + " AND n.rtl_loc_id = s.rtl_loc_id AND n.wkstn_id = s.wkstn_id AND n.status_typcode = s.status_typcode"
        + " AND n.time_stamp > s.time_stamp)"
        + " WHERE w.organization_id = :argOrganizationId AND w.rtl_loc_id = :argRetailLocationId AND w.mobile_flag = 1";
    QUERIES.put("GET_ALL_MOBILE_DEVICES", mobile + " ORDER BY w.wkstn_id");
    QUERIES.put("GET_MOBILE_DEVICE_BY_WORKSTATION", mobile + " AND w.wkstn_id = :argWorkstationId");
    QUERIES.put("FIND_CURRENT_TEMP_STORE_REQUEST", "SELECT * FROM loc_temp_store_request"
        + " WHERE rtl_loc_id = :argRetailLocationId AND status_code = 'APPROVED'"
        + " AND FORMATDATETIME(start_date, 'yyyyMMdd') <= :argTodayStr"
        + " AND FORMATDATETIME(end_date, 'yyyyMMdd') >= :argTodayStr ORDER BY start_date DESC, request_id DESC");
    // Oldest first, so that where a code repeats the newest value comes last.
    String props = "SELECT * FROM sec_service_credential_p"
        + " WHERE organization_id = :argOrganizationId AND service_id = :argServiceId";
    QUERIES.put("SERVICE_CREDENTIAL_PROPERTIES", props + " ORDER BY effective_date, property_code");
    QUERIES.put("SERVICE_CREDENTIAL_PROPERTIES_BY_ID",
        props + " AND effective_date = :argEffectiveDate ORDER BY property_code");
    QUERIES.put("SERVICE_CREDENTIALS", "SELECT * FROM sec_service_credential"
        + " WHERE organization_id = :argOrganizationId AND service_id = :argServiceId ORDER BY effective_date DESC");
  }

  private DataFactory() {
  }

  /**
   * @return the rows of the query
   * @throws ObjectNotFoundException when there are none
   */
  public static <T> List<T> getObjectByQuery(IQueryKey<T> argKey, Map<String, Object> argParams) {
    List<T> ret = getObjectByQueryNoThrow(argKey, argParams);
    if (ret.isEmpty()) {
      throw new ObjectNotFoundException("No rows for " + argKey + " " + argParams);
    }
    return ret;
  }

  /** @return the rows of the query, maybe none */
  public static <T> List<T> getObjectByQueryNoThrow(IQueryKey<T> argKey, Map<String, Object> argParams) {
    String sql = QUERIES.get(argKey.getName());
    if (sql == null) {
      throw new IllegalArgumentException("Unknown query " + argKey);
    }
    List<Object> values = new ArrayList<>();
    Matcher m = PARAM.matcher(sql);
    while (m.find()) {
      values.add(argParams.get(m.group(1)));
    }
    List<T> ret = new ArrayList<>();
    try (Connection c = JDBCDataSourceMgr.getInstance().getConnection(DATA_SOURCE);
        PreparedStatement st = c.prepareStatement(m.replaceAll("?"))) {
      bind(st, values);
      try (ResultSet rs = st.executeQuery()) {
        while (rs.next()) {
          ret.add(toObject(argKey.getResultClass(), readRow(rs)));
        }
      }
    }
    catch (SQLException ex) {
      throw new DataAccessException("Query " + argKey + " failed", ex);
    }
    LOG.debug("{} {} -> {} rows", argKey, argParams, ret.size());
    return ret;
  }

  /** @return a new, unsaved data object of the interface with the key of {@code argId} */
  public static <T> T createObject(IObjectId argId, Class<T> argInterface) {
    AbstractDao dao = model(argInterface);
    dao.setObjectId(argId);
    return argInterface.cast(dao);
  }

  /** Saves the object and its dependent objects in one transaction. */
  public static void makePersistent(Object argObject) {
    makePersistent(DaoUtils.getPersistables(argObject), DATA_SOURCE);
  }

  /**
   * Saves the objects in one transaction.
   * @param argChain the persistence chain; every chain of the stand-in ends in the store database
   */
  public static void makePersistent(List<IPersistable> argPersistables, String argChain) {
    try (Connection c = JDBCDataSourceMgr.getInstance().getConnection(DATA_SOURCE)) {
      c.setAutoCommit(false);
      try {
        for (IPersistable p : argPersistables) {
          save(c, (AbstractDao) p);
        }
        c.commit();
      }
      catch (SQLException | RuntimeException ex) {
        c.rollback();
        throw ex;
      }
      for (IPersistable p : argPersistables) {
        ((AbstractDao) p).setObjectState(DaoState.CLEAN.intVal());
      }
    }
    catch (SQLException ex) {
      throw new DataAccessException("Saving " + argPersistables + " (" + argChain + ") failed", ex);
    }
  }

  private static void save(Connection argCxn, AbstractDao argDao)
      throws SQLException {
    int state = argDao.getObjectState();
    if (state == DaoState.CLEAN.intVal()) {
      return;
    }
    List<String> keys = argDao.getKeyColumns();
    List<Object> keyValues = new ArrayList<>();
    StringBuilder where = new StringBuilder();
    for (String k : keys) {
      where.append(where.length() == 0 ? " WHERE " : " AND ").append(k).append(" = ?");
      keyValues.add(argDao.getValues().get(k));
    }
    if (state == DaoState.DELETED.intVal()) {
      execute(argCxn, "DELETE FROM " + argDao.getTableName() + where, keyValues);
      return;
    }
    List<String> cols = new ArrayList<>(argDao.getValues().keySet());
    List<Object> values = new ArrayList<>();
    StringBuilder set = new StringBuilder();
    for (String col : cols) {
      if (!keys.contains(col)) {
        set.append(set.length() == 0 ? "" : ", ").append(col).append(" = ?");
        values.add(argDao.getValues().get(col));
      }
    }
    if (!values.isEmpty()) {
      values.addAll(keyValues);
      if (execute(argCxn, "UPDATE " + argDao.getTableName() + " SET " + set + where, values) > 0) {
        return;
      }
    }
    else if (exists(argCxn, "SELECT 1 FROM " + argDao.getTableName() + where, keyValues)) {
      return;
    }
    String marks = String.join(", ", Collections.nCopies(cols.size(), "?"));
    execute(argCxn, "INSERT INTO " + argDao.getTableName() + " (" + String.join(", ", cols) + ") VALUES (" + marks
        + ")", new ArrayList<>(argDao.getValues().values()));
  }

  private static int execute(Connection argCxn, String argSql, List<Object> argValues)
      throws SQLException {
    try (PreparedStatement st = argCxn.prepareStatement(argSql)) {
      bind(st, argValues);
      return st.executeUpdate();
    }
  }

  private static boolean exists(Connection argCxn, String argSql, List<Object> argValues)
      throws SQLException {
    try (PreparedStatement st = argCxn.prepareStatement(argSql)) {
      bind(st, argValues);
      try (ResultSet rs = st.executeQuery()) {
        return rs.next();
      }
    }
  }

  private static void bind(PreparedStatement argStatement, List<Object> argValues)
      throws SQLException {
    for (int i = 0; i < argValues.size(); i++) {
      Object v = argValues.get(i);
      if (v instanceof Date && !(v instanceof Timestamp)) {
        v = new Timestamp(((Date) v).getTime());
      }
      argStatement.setObject(i + 1, v);
    }
  }

  /** @return the row by lower-case column label, dates as {@link java.util.Date} */
  private static Map<String, Object> readRow(ResultSet argRs)
      throws SQLException {
    ResultSetMetaData md = argRs.getMetaData();
    Map<String, Object> row = new LinkedHashMap<>();
    for (int i = 1; i <= md.getColumnCount(); i++) {
      Object v = argRs.getObject(i);
      if (v instanceof Date) {
        v = new Date(((Date) v).getTime());
      }
      row.put(md.getColumnLabel(i).toLowerCase(Locale.ROOT), v);
    }
    return row;
  }

  private static AbstractDao model(Class<?> argInterface) {
    Supplier<? extends AbstractDao> s = MODELS.get(argInterface);
    if (s == null) {
      throw new IllegalArgumentException("No data object for " + argInterface.getName());
    }
    return s.get();
  }

  private static <T> T toObject(Class<T> argType, Map<String, Object> argRow) {
    if (argType.isInterface()) {
      AbstractDao dao = model(argType);
      dao.load(argRow);
      return argType.cast(dao);
    }
    try {
      T bean = argType.getDeclaredConstructor().newInstance();
      for (PropertyDescriptor pd : Introspector.getBeanInfo(argType).getPropertyDescriptors()) {
        Method setter = pd.getWriteMethod();
        String col = pd.getName().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ROOT);
        Object v = argRow.get(col);
        if (setter != null && v != null) {
          setter.invoke(bean, convert(v, setter.getParameterTypes()[0]));
        }
      }
      return bean;
    }
    catch (ReflectiveOperationException | java.beans.IntrospectionException ex) {
      throw new IllegalArgumentException("Cannot fill " + argType.getName(), ex);
    }
  }

  private static Object convert(Object argValue, Class<?> argType) {
    if (argValue instanceof Number) {
      Number n = (Number) argValue;
      if (argType == long.class || argType == Long.class) {
        return n.longValue();
      }
      if (argType == int.class || argType == Integer.class) {
        return n.intValue();
      }
      if (argType == boolean.class || argType == Boolean.class) {
        return n.intValue() != 0;
      }
    }
    return (argType == String.class) ? argValue.toString() : argValue;
  }
}
