// Stand-in for the maker's data-layer failure, which cannot be had: an unchecked error reading or writing the database.
package dtv.data2.access;

public class DataAccessException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public DataAccessException(String argMessage, Throwable argCause) {
    super(argMessage, argCause);
  }
}
