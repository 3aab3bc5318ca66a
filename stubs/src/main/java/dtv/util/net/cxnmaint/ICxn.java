// Stand-in for the maker's interface of this name, which cannot be had: one connection attempt that a
// CxnMaintainer opens, watches and closes.
package dtv.util.net.cxnmaint;

import java.io.IOException;

public interface ICxn {
  /** Connects, waiting until the connection is up. @throws IOException if it cannot be made */
  void open() throws IOException;

  /** @return true while the connection is up */
  boolean isOpen();

  /** Closes the connection and releases its resources; may be called more than once. */
  void close();
}
