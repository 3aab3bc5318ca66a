// Stand-in for the maker's data objects, which cannot be had: a row of one table held as column values, saved by DataFactory.
package dtv.data2.access.impl;

import dtv.data2.access.IDataAccessObject;
import dtv.data2.access.IObjectId;
import dtv.data2.access.IPersistable;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Column names are lower case. Sub-classes give the table, its key columns and typed getters/setters.
 */
public abstract class AbstractDao implements IDataAccessObject {
  private static final long serialVersionUID = 1L;

  private final Map<String, Object> _values = new LinkedHashMap<>();
  private int _objectState = DaoState.NEW.intVal();

  public abstract String getTableName();

  public abstract List<String> getKeyColumns();

  /** @return the column values, by lower-case column name */
  public Map<String, Object> getValues() {
    return _values;
  }

  /** Sets the key columns from an id; only ids of the object's own kind are known. */
  public void setObjectId(IObjectId argId) {
    throw new IllegalArgumentException(getClass().getSimpleName() + " takes no id " + argId);
  }

  /** @return this object followed by the dependent objects saved with it */
  public List<IPersistable> getPersistables() {
    List<IPersistable> ret = new ArrayList<>();
    ret.add(this);
    return ret;
  }

  /** Fills the object from a database row; it is then clean. */
  public void load(Map<String, Object> argRow) {
    _values.putAll(argRow);
    _objectState = DaoState.CLEAN.intVal();
  }

  @Override
  public int getObjectState() {
    return _objectState;
  }

  @Override
  public void setObjectState(int argState) {
    _objectState = argState;
  }

  protected Object get(String argColumn) {
    return _values.get(argColumn);
  }

  protected void set(String argColumn, Object argValue) {
    _values.put(argColumn, argValue);
    if (_objectState == DaoState.CLEAN.intVal()) {
      _objectState = DaoState.INSERT_OR_UPDATE.intVal();
    }
  }

  protected String getString(String argColumn) {
    Object v = get(argColumn);
    return (v == null) ? null : v.toString();
  }

  protected Date getDate(String argColumn) {
    return (Date) get(argColumn);
  }

  protected long getLong(String argColumn) {
    Object v = get(argColumn);
    return (v == null) ? 0 : ((Number) v).longValue();
  }

  @Override
  public String toString() {
    return getTableName() + _values;
  }
}
