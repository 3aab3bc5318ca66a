// Stand-in for the maker's class of this name, which cannot be had: names a query known to DataFactory and the type of its rows.
package dtv.data2.access;

public class QueryKey<T> implements IQueryKey<T> {
  private final String _name;
  private final Class<T> _resultClass;

  public QueryKey(String argName, Class<T> argResultClass) {
    _name = argName;
    _resultClass = argResultClass;
  }

  @Override
  public String getName() {
    return _name;
  }

  @Override
  public Class<T> getResultClass() {
    return _resultClass;
  }

  @Override
  public String toString() {
    return _name;
  }
}
