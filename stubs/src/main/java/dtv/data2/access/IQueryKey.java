// Stand-in for the maker's interface of this name, which cannot be had: names a query and the type of its rows.
package dtv.data2.access;

public interface IQueryKey<T> {
  String getName();

  Class<T> getResultClass();
}
