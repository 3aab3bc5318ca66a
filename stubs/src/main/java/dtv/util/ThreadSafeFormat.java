// Stand-in for the maker's class of this name, which cannot be had: formats safe to share between threads.
package dtv.util;

import java.text.Format;

import org.apache.commons.lang3.time.FastDateFormat;

/** Thread-safe formats. */
public final class ThreadSafeFormat {
  private ThreadSafeFormat() {}

  /** A thread-safe date format for a {@link java.text.SimpleDateFormat} pattern. */
  public static Format getDateInstance(String argPattern) {
    return FastDateFormat.getInstance(argPattern);
  }
}
