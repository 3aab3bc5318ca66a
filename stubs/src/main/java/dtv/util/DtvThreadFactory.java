// Stand-in for the maker's class of this name, which cannot be had: makes named (daemon) threads.
package dtv.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread factory naming threads {@code <prefix>-<n>}. */
public class DtvThreadFactory implements ThreadFactory {
  private final String _prefix;
  private final boolean _daemon;
  private final AtomicInteger _count = new AtomicInteger();

  public DtvThreadFactory(String argPrefix, boolean argDaemon) {
    _prefix = argPrefix;
    _daemon = argDaemon;
  }

  /** A factory of daemon threads. */
  public static ThreadFactory makeForDaemons(String argPrefix) {
    return new DtvThreadFactory(argPrefix, true);
  }

  @Override
  public Thread newThread(Runnable argRunnable) {
    Thread t = new Thread(argRunnable, _prefix + "-" + _count.incrementAndGet());
    t.setDaemon(_daemon);
    return t;
  }
}
