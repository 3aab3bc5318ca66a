// Stand-in for the maker's class of this name, which cannot be had: the data loader could not run.
package dtv.data2.dataloader;

public class DataLoaderException extends Exception {
  private static final long serialVersionUID = 1L;

  public DataLoaderException(String argMessage, Throwable argCause) {
    super(argMessage, argCause);
  }
}
